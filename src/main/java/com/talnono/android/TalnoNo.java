/*
 * Builds one SDK instance from a JSON config and exposes its managers, all of which share a single
 * CommandDispatcher created in the constructor. The constructor turns device and package details
 * plus config keys into a ConfigMessage, sends it through the dispatcher and fails on an error
 * payload. Push payloads, camera QR frames and message retrieval are forwarded to the dispatcher,
 * and results reach registered observers through dispatchCallback. init must succeed before
 * getTalnoNo is called, and the two automatic-processing flags decide when a logout request
 * follows incoming messages.
 */
package com.talnono.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.biometric.BiometricManager;
import androidx.camera.core.ImageProxy;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.auth.ConfigMessage;
import app.auth.Payload;
import app.auth.RecordMessage;

import com.talnono.android.callback.Callback;
import com.talnono.android.callback.RetrievedMessages;
import com.talnono.android.exception.InvalidArgumentException;
import com.talnono.android.exception.TalnoNoException;
import com.talnono.android.observers.TalnoNoObserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the TalnoNo singleton/manager class. Normally it is not extended but initialized.
 * <p>
 * The {@code init} method checks the parameters and will throw an JSONException or a
 * {@link TalnoNoException} in case a parameter is invalid.
 * </p><p>
 * Please note that you may only initialize one instance per app, hence it is a singleton class.
 * All subsequent calls to {@code init} will return the same instance of {@code TalnoNo} that has been
 * initialized, and the given parameters will be ignored.
 * </p><p>
 * After the library has been initialized, you can retrieve the initialized instance using
 * {@link #getTalnoNo()}.
 * </p>
 * @see #init(Context)
 * @see #init(Context, String)
 * @see #getTalnoNo()
 **/
public final class TalnoNo {

    /**
     * Set only inside the class-locked init(Context, String) and read by getTalnoNo; it stays null
     * until a constructor call completes without throwing.
     */
    private static TalnoNo instance;

    final SessionManager sessionManager;

    private final AccountManager accountManager;
    private final AppLogin appLogin;

    /**
     * Created before every manager because each manager constructor that takes it expects the same
     * instance.
     */
    private final CommandDispatcher engine;

    private final SecondFactorManager secondFactorManager;
    private final ErrorMapper errorMapper;
    private final AlarmScheduler interaction;
    private final TransactionManager transactionManager;
    private final HistoryList historyList;
    private final BiometricKeyStore biometricKeys;
    private final FlowManager flowManager;

    /**
     * Iteration in dispatchCallback works on a snapshot, and add and remove also lock the list so
     * the contains-then-add check in addObserver cannot register an observer twice.
     */
    private final CopyOnWriteArrayList observers = new CopyOnWriteArrayList();
    private final Context appContext;

    /**
     * Both flags are set to true in the constructor and can be turned off by config keys;
     * automaticallyProcessPushLogin gates the logout request in handleRetrievedMessages and
     * decryptPushMessage.
     */
    boolean automaticallyRetrieveMessages;
    boolean automaticallyProcessPushLogin;

    /**
     * Initialises TalnoNo SDK with a config file. This requires you to have a talnono.json file at the root of the assets folder.
     * @param context the {@link Context}, eg the current activity.
     * @return instance of TalnoNo.
     * @throws Resources.NotFoundException if the config file can not be found.
     * @throws JSONException if TalnoNo object can not be created from Json
     * @throws TalnoNoException if passed config is invalid
     */
    public static synchronized TalnoNo init(Context context) throws Resources.NotFoundException, JSONException, TalnoNoException {
        // The buffer is sized from available() and filled with a single read; an IOException from
        // opening or reading is reported as Resources.NotFoundException.
        try {
            InputStream is = context.getAssets().open("talnono.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The file is read on every call, but its content is only parsed when no instance
            // exists yet.
            return init(context, new String(buffer, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Resources.NotFoundException("Asset file talnono.json not found");
        }
    }

    public static synchronized TalnoNo init(Context context, String config) throws JSONException, TalnoNoException {
        // Only the first successful call parses config and builds the instance; later calls return
        // it without looking at config. If the constructor throws, instance stays null, so a later
        // call can try again.
        if (instance == null) {
            JSONObject obj = new JSONObject(config);
            instance = new TalnoNo(context, obj);
        }

        return instance;
    }

    /**
     * Process the (encrypted) push message
     * @param data Payload data
     * @return Instance of the pushMessage;
     * @deprecated Use {@link #decryptPushMessage(Map)} instead
     */
    @Deprecated
    public PushMessage processPushMessage(Map<String, String> data) {
        // A TalnoNoException from decryption is swallowed, so the caller gets null instead of an
        // error.
        PushMessage result = null;
        try {
            result = decryptPushMessage(data);
        } catch (TalnoNoException e) {
        }
        // The logout request is made unconditionally, even if decryptPushMessage already made it
        // for a foreground LOGIN push.
        processPushMessage();

        return result;
    }

    public byte[] processQR(ImageProxy imageProxy) {
        byte[] res;
        // Only plane 0, the luminance plane, is used; its stride geometry goes to the stride-aware
        // overload, and an InvalidArgumentException turns into a null result.
        ByteBuffer yBuffer = imageProxy.getPlanes()[0].getBuffer(); // Y
        int imageWidth = imageProxy.getWidth();
        int imageHeight = imageProxy.getHeight();
        int rowStride = imageProxy.getPlanes()[0].getRowStride();
        int pixelStride = imageProxy.getPlanes()[0].getPixelStride();
        try {
            res = processQR(yBuffer, imageWidth, imageHeight, rowStride, pixelStride);
        } catch (InvalidArgumentException e) {
            res = null;
        }

        return res;
    }

    /**
     * Despite its name, this only asks the dispatcher to request a logout.
     */
    public void processPushMessage() {
        engine.requestLogout();
    }

    public byte[] processQR(ByteBuffer yBuffer, int imageWidth, int imageHeight, int rowStride, int pixelStride) throws InvalidArgumentException {
        // The output is packed tightly, width times height bytes, with row padding and pixel gaps
        // dropped.
        int ySize = imageWidth * imageHeight;
        byte[] em = new byte[ySize];

        // When rows are contiguous and pixels adjacent, one bulk get copies everything; otherwise
        // the copy goes row by row or pixel by pixel.
        if (rowStride != imageWidth || pixelStride != 1) {
            // Similar to java.nio.ByteBuffer#get(byte[] dst, int offset, int length) but stride aware
            int i = 0;
            int end;
            int offset = 0;
            // Each pixel is read at i, and i then advances by pixelStride; at each row end the
            // leftover padding is skipped. Example: width 4, pixelStride 2, rowStride 10 reads 0,
            // 2, 4, 6, leaves i at 8, and adds 10 - 8 = 2 to start the next row at 10.
            if (pixelStride != 1) {
                for (int row = 0; row < imageHeight; row++) {
                    for (int col = 0; col < imageWidth; col++) {
                        ((Buffer) yBuffer).position(i);
                        yBuffer.get(em, offset, 1);
                        i += pixelStride;
                        offset++;
                    }
                    i += rowStride - pixelStride * imageWidth;
                }
            } else {
                // Each row copies width bytes from a multiple of rowStride. Example: width 640,
                // rowStride 704 reads rows at 0, 704, 1408 into offsets 0, 640, 1280.
                for (end = 0; end < imageHeight; end++) {
                    ((Buffer) yBuffer).position(i);
                    yBuffer.get(em, offset, imageWidth);
                    i += rowStride;
                    offset += imageWidth;
                }
            }
        } else {
            // The bulk get reads from the buffer's current position and needs width times height
            // bytes remaining, or it throws BufferUnderflowException.
            yBuffer.get(em);
        }

        return processQR(em, imageWidth, imageHeight);
    }

    public byte[] processQR(byte[] data, int width, int height) throws InvalidArgumentException {
        try {
            // A failure from the dispatcher is rethrown as a new InvalidArgumentException without
            // the original as its cause.
            byte[] img = engine.transformBytes( data, width, height );
            return img;
        } catch (InvalidArgumentException e) {
            throw new InvalidArgumentException();
        }
    }

    final void dispatchCallback(Callback callback) {
        // Observers are called in registration order on the caller's thread, each cast to
        // TalnoNoObserver.
        synchronized (observers) {
            for (Object observer : observers) {
                ((TalnoNoObserver)observer).onCallback(callback);
            }
        }
    }

    final void handleRetrievedMessages(ArrayList messages) {
        // Observers get the RetrievedMessages callback first; only after that, and only when the
        // flag is on and the app is resumed, is a logout requested.
        RetrievedMessages retrievedMessages = new RetrievedMessages();
        retrievedMessages.messages = messages;
        dispatchCallback(retrievedMessages);

        if (automaticallyProcessPushLogin && isInForeGround()) {
            processPushMessage();
        }
    }

    private TalnoNo(Context context, JSONObject config) throws TalnoNoException {
        // buildConfig runs first, so a non-string "config" value fails with INVALID_CONFIG before
        // any manager is created.
        ConfigMessage msg = buildConfig(context, config);
        // The application context is stored instead of the passed one, so an activity passed to
        // init is not held.
        appContext = context.getApplicationContext();
        engine = new CommandDispatcher();
        biometricKeys = new BiometricKeyStore(engine, context);
        sessionManager = new SessionManager(engine);
        // For every optional key here, a value of the wrong type is silently ignored and the
        // manager keeps its own default.
        if (config.has("automaticallySelectSingleAccountWhenSecondFactorNeeded")) {
            try {
                sessionManager.setAutoSelectSingle(config.getBoolean("automaticallySelectSingleAccountWhenSecondFactorNeeded"));
            } catch (Exception ex) { }
        }
        if (config.has("universalLinkPathPrefix")) {
            try {
                sessionManager.setExpectedPath(config.getString("universalLinkPathPrefix"));
            } catch (Exception ex) { }
        }
        if (config.has("universalLinkReferrerURLKey")) {
            try {
                sessionManager.setReferrerParam(config.getString("universalLinkReferrerURLKey"));
            } catch (Exception ex) { }
        }
        if (config.has("disableInvalidationOnBiometricSetChange")) {
            try {
                biometricKeys.setInvalidatedByEnrollment(config.getBoolean("disableInvalidationOnBiometricSetChange"));
            } catch (Exception ex) { }

        }
        // The default is assigned before the override so that a missing or unreadable key leaves
        // it true.
        automaticallyRetrieveMessages = true;
        if (config.has("automaticallyRetrieveMessagesWhenComingToForeground")) {
            try {
                automaticallyRetrieveMessages = config.getBoolean("automaticallyRetrieveMessagesWhenComingToForeground");
            } catch (Exception ex) { }
        }
        automaticallyProcessPushLogin = true;
        if (config.has("automaticallyProcessPushLoginWhenInForeground")) {
            try {
                automaticallyProcessPushLogin = config.getBoolean("automaticallyProcessPushLoginWhenInForeground");
            } catch (Exception ex) { }
        }
        // msg.verbose carries the biometric availability computed in buildConfig, possibly
        // replaced by the biometricDisabled key.
        secondFactorManager = new SecondFactorManager(engine, msg.verbose);
        accountManager = new AccountManager(engine);
        flowManager = new FlowManager(engine);
        historyList= new HistoryList(engine);
        appLogin = new AppLogin();
        interaction = new AlarmScheduler();
        errorMapper = new ErrorMapper();
        transactionManager = new TransactionManager(engine);
        // The config message is sent only after all managers exist; a null payload or a kind other
        // than 1 counts as success.
        Payload payload = engine.fetchByHandle(msg);
        // kind 1 marks an error; mode 3 means the config itself was rejected
        if (payload != null && payload.kind == 1) {
            if (payload.mode == 3) {
                throw new TalnoNoException(TalnoNoError.Error.INVALID_CONFIG);
            }
            // Any error mode other than 3 becomes INTERNAL carrying the mode, e.g. kind 1 with
            // mode 5 throws INTERNAL with 5.
            throw new TalnoNoException(TalnoNoError.Error.INTERNAL, payload.mode);
        }

        // Posted to the main looper because androidx Lifecycle requires addObserver on the main
        // thread; any failure while registering is ignored.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(new StartObserver(this));
            } catch (Exception err) {
            }
        });
    }

    private ConfigMessage buildConfig(Context context, JSONObject config) throws TalnoNoException {
        ConfigMessage result = new ConfigMessage();
        // sessionKey receives the app's private files directory path.
        result.sessionKey = context.getFilesDir().getAbsolutePath();
        BiometricManager mgr = BiometricManager.from(context);
        int code = mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // True when strong biometrics can be used, when the hardware is only temporarily
        // unavailable, or when none are enrolled yet; other results such as missing hardware give
        // false.
        result.verbose = ( code == BiometricManager.BIOMETRIC_SUCCESS || code == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE || code == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED );
        // These defaults stand until a matching config key overrides them; host, comment and
        // userAgent stay unset when their keys are absent.
        result.debug = false;
        result.secure = false;
        result.owner = "0";
        result.region = "0";
        result.retries = 0;
        result.path = "0";
        result.strict = false;
        result.shared = false;

        RecordMessage info = new RecordMessage();
        info.title = Build.MANUFACTURER;
        info.artist = Build.MODEL;
        info.url = context.getPackageName();
        info.album = Build.VERSION.RELEASE;
        // SECURITY_PATCH only exists from API 23, so older devices send null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info.genre = Build.VERSION.SECURITY_PATCH;
        } else {
            info.genre = null;
        }
        PackageInfo pInfo = null;
        try {
            // From API 33 the PackageInfoFlags overload is used, and before that the int-flags
            // overload; a NameNotFoundException leaves pInfo null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // token carries the app's versionName, or null if the package lookup failed.
        info.token = pInfo != null ? pInfo.versionName : null;

        PackageInfo packageInfo = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo == null) {
            info.email = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.email = Long.toString(packageInfo.getLongVersionCode());
        } else {
            info.email = Integer.toString(packageInfo.versionCode);
        }

        // The hard-coded SDK version and build strings are sent along with the device details.
        info.phone = getSdkVersion();
        info.note = getSdkBuild();

        result.settings = info;

        // "config" is the only key whose unreadable value aborts initialization; the other keys
        // below are ignored when unreadable.
        if (config.has("config")) {
            try {
                result.userAgent = config.getString("config");
            } catch (Exception ex) {
                throw new TalnoNoException(TalnoNoError.Error.INVALID_CONFIG);
            }
        }
        if (config.has("biometricDisabled")) {
            try {
                // The value is inverted and replaces the computed biometric availability, e.g.
                // biometricDisabled true makes verbose false even on capable hardware.
                result.verbose = !config.getBoolean("biometricDisabled");
            } catch (Exception ex) { }
        }
        if (config.has("singleAccount")) {
            try {
                result.debug = config.getBoolean("singleAccount");
            } catch (Exception ex) { }
        }
        if (config.has("hideVash")) {
            try {
                result.secure = config.getBoolean("hideVash");
            } catch (Exception ex) { }
        }
        if (config.has("timeoutAppLogin")) {
            try {
                result.owner = config.getString("timeoutAppLogin");
            } catch (Exception ex) { }
        }
        if (config.has("timeoutInactivityAppLogin")) {
            try {
                result.region = config.getString("timeoutInactivityAppLogin");
            } catch (Exception ex) { }
        }
        if (config.has("maxNumberSecondFactorWithoutPin")) {
            try {
                result.retries = config.getInt("maxNumberSecondFactorWithoutPin");
            } catch (Exception ex) { }
        }
        if (config.has("maxTimeSecondFactorWithoutPin")) {
            try {
                result.path = config.getString("maxTimeSecondFactorWithoutPin");
            } catch (Exception ex) { }
        }
        if (config.has("defaultNSURI")) {
            try {
                result.host = config.getString("defaultNSURI");
            } catch (Exception ex) { }
        }
        if (config.has("alwaysRequireSecondFactorIfInactiveAppLogin")) {
            try {
                result.strict = config.getBoolean("alwaysRequireSecondFactorIfInactiveAppLogin");
            } catch (Exception ex) { }
        }
        if (config.has("maxPushLoginAge")) {
            try {
                result.comment = config.getString("maxPushLoginAge");
            } catch (Exception ex) { }
        }
        if (config.has("enableUiFlow")) {
            try {
                result.shared = config.getBoolean("enableUiFlow");
            } catch (Exception ex) { }
        }

        return result;
    }

    /**
     * Get the instance of the TalnoNo Singleton. Do not call this function before initializing the SDK.
     * @return TalnoNo instance
     */
    public static synchronized TalnoNo getTalnoNo() {
        // Throws IllegalStateException instead of returning null when init has not completed.
        TalnoNo result = instance;

        if (result == null) {
            throw new IllegalStateException("TalnoNo not initialized");
        }

        return instance;
    }

    final Context getContext() {
        return appContext;
    }

    public void addObserver(TalnoNoObserver observer) {
        synchronized (observers) {
            // The check uses equals, so an observer already present, or one equal to it, is not
            // added again.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    final BiometricKeyStore getBiometricKeys() {
        return biometricKeys;
    }

    final ErrorMapper getErrorMapper() {
        return errorMapper;
    }

    final AlarmScheduler getInteraction() {
        return interaction;
    }

    public PushMessage decryptPushMessage(Map<String, String> payload) throws TalnoNoException {
        // The "payload" key takes priority and "e" is ignored when both are present; if neither is
        // present, PUSH_INVALID_MESSAGE is thrown.
        if (payload.get("payload") != null) {
            PushMessage res = engine.fetchPushMessage(payload.get("payload"));
            // Only the "payload" route can request a logout, and only for a LOGIN push while the
            // flag is on and the app is resumed.
            if (res.type == PushMessage.Type.LOGIN && automaticallyProcessPushLogin && isInForeGround()) {
                processPushMessage();
            }
            return res;
        } else if (payload.get("e") != null)  {
            // Messages under "e" are decrypted and returned without any automatic logout request.
            return engine.fetchPushMessage(payload.get("e"));
        }
        throw new TalnoNoException(TalnoNoError.Error.PUSH_INVALID_MESSAGE);
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public AppLogin getAppLogin() {
        return appLogin;
    }

    public String getDiagnostics() {
        return engine.fetchStringValue();
    }

    public Flow getFlow() {
        return engine.fetchFlow();
    }

    public FlowManager getFlowManager() {
        return flowManager;
    }

    public HistoryList getHistoryList() {
        return historyList;
    }

    public String getSdkBuild() {
        return "256302";
    }

    public String getSdkVersion() {
        return "2.7.0";
    }

    public SecondFactorManager getSecondFactorManager() {
        return secondFactorManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public Callback getUserInteraction() {
        return engine.fetchCallback();
    }

    /**
     * Only the RESUMED state counts as foreground, so a process that is started but paused returns
     * false.
     */
    public boolean isInForeGround() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public void removeObserver(TalnoNoObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void retrieveMessages() {
        engine.requestMessages();
    }

    /**
     * The push token is passed straight to the dispatcher's sendEnvironment.
     */
    public void updatePushToken(String token) {
        engine.sendEnvironment(token);
    }

}
