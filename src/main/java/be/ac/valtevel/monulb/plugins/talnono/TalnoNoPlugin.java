/*
 * Bridges a Capacitor web page to the TalnoNo SDK. load() creates the SDK instance and registers
 * an observer that hands each SDK callback to the anonymous handler. The handler forwards it
 * through notifyPage as a page event named after the callback's class, with its public fields
 * turned into JSON by fields and toJson. Most plugin methods wrap their SDK call in run, which
 * rejects when initialisation failed and otherwise resolves empty or with data built by resolve.
 * scanQRCode keeps its call alive until a camera frame yields a QR payload, and the biometric path
 * of inputSecondFactor hands the call to BiometricsHelper instead of run.
 */
package be.ac.valtevel.monulb.plugins.talnono;

import android.Manifest;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import be.ac.valtevel.monulb.R;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.talnono.android.Account;
import com.talnono.android.AppLogin;
import com.talnono.android.Flow;
import com.talnono.android.History;
import com.talnono.android.Mappable;
import com.talnono.android.PinContainer;
import com.talnono.android.Session;
import com.talnono.android.TalnoNo;
import com.talnono.android.Transaction;
import com.talnono.android.callback.AbstractCallbackHandler;
import com.talnono.android.callback.AccountDeleted;
import com.talnono.android.callback.Callback;
import com.talnono.android.callback.ConfirmEnrol;
import com.talnono.android.callback.ConfirmLogin;
import com.talnono.android.callback.ConfirmTransaction;
import com.talnono.android.callback.FlowUpdate;
import com.talnono.android.callback.OTPAvailable;
import com.talnono.android.callback.RetrievedMessages;
import com.talnono.android.callback.SecondFactor;
import com.talnono.android.callback.SessionLogin;
import com.talnono.android.callback.SessionStop;
import com.talnono.android.callback.TokenResult;
import com.talnono.android.callback.TransactionResult;
import com.talnono.android.callback.UserErrorMessage;
import com.talnono.android.observers.TalnoNoObserver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start: initialises the SDK from assets/talnono.json, passes every SDK callback to the
 * page as an event named after the callback, and gives the page one method per job.
 */
@CapacitorPlugin(name = "TalnoNo", permissions = @Permission(alias = "camera", strings = { Manifest.permission.CAMERA }))
public class TalnoNoPlugin extends Plugin {

  // Null when load() failed; run checks this before each job it runs, so those methods reject
  // instead of throwing.
  private TalnoNo talnoNo;

  // Each override passes its callback unchanged to notifyPage, so the page sees an event named by
  // the callback's simple class name, e.g. onTokenResult yields the event TokenResult.
  private final AbstractCallbackHandler handler = new AbstractCallbackHandler() {
    @Override
    public void onAccountDeleted(AccountDeleted accountDeleted) {
      notifyPage(accountDeleted);
    }

    @Override
    public void onConfirmEnrol(ConfirmEnrol confirmEnrol) {
      notifyPage(confirmEnrol);
    }

    @Override
    public void onConfirmLogin(ConfirmLogin confirmLogin) {
      notifyPage(confirmLogin);
    }

    @Override
    public void onConfirmTransaction(ConfirmTransaction confirmTransaction) {
      notifyPage(confirmTransaction);
    }

    @Override
    public void onFlowUpdate(FlowUpdate flowUpdate) {
      notifyPage(flowUpdate);
    }

    @Override
    public void onOTPAvailable(OTPAvailable otpAvailable) {
      notifyPage(otpAvailable);
    }

    @Override
    public void onRetrievedMessages(RetrievedMessages retrievedMessages) {
      notifyPage(retrievedMessages);
    }

    @Override
    public void onSecondFactor(SecondFactor secondFactor) {
      notifyPage(secondFactor);
    }

    @Override
    public void onSessionLogin(SessionLogin sessionLogin) {
      notifyPage(sessionLogin);
    }

    @Override
    public void onSessionStop(SessionStop sessionStop) {
      notifyPage(sessionStop);
    }

    @Override
    public void onTokenResult(TokenResult tokenResult) {
      notifyPage(tokenResult);
    }

    @Override
    public void onTransactionResult(TransactionResult transactionResult) {
      notifyPage(transactionResult);
    }

    @Override
    public void onUserErrorMessage(UserErrorMessage userErrorMessage) {
      notifyPage(userErrorMessage);
    }
  };

  // Kept in a field so handleOnDestroy can pass removeObserver the same instance that load()
  // registered.
  private final TalnoNoObserver observer = callback -> callback.trigger(handler);

  // Set once the camera provider future completes; stopScanner unbinds through it.
  private ProcessCameraProvider cameraProvider;

  // The inflated preview overlay while a scan runs, null otherwise.
  private View cameraView;

  @Override
  public void load() {
    // If init throws, the error is only logged so the plugin still loads; talnoNo stays null and
    // run-based methods reject with "TalnoNo is not initialised".
    try {
      talnoNo = TalnoNo.init(getContext());
      talnoNo.addObserver(observer);
    } catch (Exception e) {
      Logger.error("TalnoNo could not be initialised", e);
    }
  }

  @Override
  protected void handleOnDestroy() {
    // Without an instance there is nothing to detach from.
    if (talnoNo != null) {
      talnoNo.removeObserver(observer);
    }
  }

  private void notifyPage(Callback callback) {
    // The name comes from the runtime class, so a subclass of a callback type would arrive under
    // its own name.
    notifyListeners(callback.getClass().getSimpleName(), fields(callback));
  }

  /** The public fields of a callback, each as its toMap(). */
  static JSObject fields(Object callback) {
    // getFields returns only public fields, inherited ones included; static ones such as constants
    // are skipped, and a field that cannot be read is left out.
    JSObject data = new JSObject();
    for (Field field : callback.getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        try {
          data.put(field.getName(), toJson(field.get(callback)));
        } catch (IllegalAccessException ignored) {}
      }
    }
    return data;
  }

  // Converts recursively. A Mappable first becomes its map, so Mappables nested inside maps or
  // lists are converted too. Example: byte[]{1,2,3} becomes "AQID", an enum constant READY becomes
  // "READY", and a type not handled here, such as a Date, becomes null.
  static Object toJson(Object value) {
    if (value instanceof Mappable) {
      return toJson(((Mappable) value).toMap());
    }
    if (value instanceof Map) {
      JSObject object = new JSObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Keys of any type become strings via String.valueOf, so an Integer key 5 becomes "5"; two
        // keys with the same string form overwrite each other, and the later one in iteration
        // order wins.
        object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
      }
      return object;
    }
    if (value instanceof Collection) {
      JSArray array = new JSArray();
      for (Object element : (Collection<?>) value) {
        array.put(toJson(element));
      }
      return array;
    }
    if (value instanceof byte[]) {
      // NO_WRAP keeps the result on one line; DEFAULT would insert a line break every 76
      // characters.
      return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
      return value;
    }
    // Unhandled types become null rather than being serialised through toString.
    return null;
  }

  // Wraps one converted value under a single key, e.g. resolve(call, "otp", x) sends {otp:
  // toJson(x)}.
  private void resolve(PluginCall call, String key, Object value) {
    JSObject result = new JSObject();
    result.put(key, toJson(value));
    call.resolve(result);
  }

  private void reject(PluginCall call, Exception e) {
    call.reject(e.getMessage(), null, null, ExceptionHelper.toCause(e));
  }

  // Like Runnable but allowed to throw checked exceptions, so SDK calls can be written as plain
  // lambdas and their failures reach reject.
  private interface Job {
    void run() throws Exception;
  }

  /** Runs a job of the SDK: resolves empty when it returns, rejects with its exception. */
  private void run(PluginCall call, Job job) {
    if (talnoNo == null) {
      call.reject("TalnoNo is not initialised");
      return;
    }
    try {
      job.run();
      // An empty resolve is sent only when the call is neither released nor saved; jobs that
      // resolve with their own data rely on this check.
      if (!call.isReleased() && !call.isSaved()) {
        call.resolve();
      }
    } catch (Exception e) {
      // Any exception, including runtime ones from option parsing or Base64 decoding, becomes a
      // rejection instead of propagating.
      reject(call, e);
    }
  }

  private Session session(PluginCall call) {
    // Without a "session" option, session 0 is used.
    return talnoNo.getSessionManager().getSession(call.getInt("session", 0));
  }

  private Account account(PluginCall call) {
    // getInt gives null when the option is absent, and that null is passed on instead of being
    // looked up.
    Integer index = call.getInt("account");
    return index == null ? null : talnoNo.getAccountManager().getAccountById(index);
  }

  private static byte[] bytes(PluginCall call, String key) {
    // A missing option decodes "" to an empty array; malformed Base64 throws
    // IllegalArgumentException, which run turns into a rejection.
    return Base64.decode(call.getString(key, ""), Base64.DEFAULT);
  }

  private static PinContainer pinContainer(String pin) {
    // Capacity is the PIN length clamped to 4..8: "12" gives 4, "123456" gives 6, "1234567890"
    // gives 8. Character.digit yields -1 for a non-digit such as 'a', and that -1 is pushed as
    // well.
    PinContainer container = new PinContainer(Math.max(4, Math.min(8, pin.length())));
    for (char digit : pin.toCharArray()) {
      container.pushDigit(Character.digit(digit, 10));
    }
    return container;
  }

  @PluginMethod
  public void start(PluginCall call) {
    run(
      call,
      () -> {
        // A url option wins over payload; with neither, an empty payload string is started.
        if (call.hasOption("url")) {
          talnoNo.getSessionManager().start(Uri.parse(call.getString("url")));
        } else {
          talnoNo.getSessionManager().start(call.getString("payload", ""));
        }
      }
    );
  }

  @PluginMethod
  public void scanQRCode(PluginCall call) {
    if (getPermissionState("camera") != PermissionState.GRANTED) {
      // Capacitor saves the call and later invokes the method named here by reflection, so
      // renaming cameraPermissionCallback breaks this flow.
      requestPermissionForAlias("camera", call, "cameraPermissionCallback");
    } else {
      startScanner(call);
    }
  }

  @PermissionCallback
  private void cameraPermissionCallback(PluginCall call) {
    // Checked again because the user may have denied the dialog; denial rejects with the localized
    // rationale and code CAMERA_PERMISSION.
    if (getPermissionState("camera") == PermissionState.GRANTED) {
      startScanner(call);
    } else {
      call.reject(getContext().getString(R.string.NA_CAMERA_PERMISSION_RATIONALE), "CAMERA_PERMISSION");
    }
  }

  /** Shows the camera preview and hands each frame to the SDK until one holds a QR code. */
  private void startScanner(PluginCall call) {
    // Keeps the call open after this method returns so the analyzer can resolve it later; the flag
    // also serves as the "still waiting" marker checked on each frame.
    call.setKeepAlive(true);
    // Capacitor runs plugin methods off the UI thread, but views and camera binding need it.
    getActivity()
      .runOnUiThread(
        () -> {
          cameraView = getActivity().getLayoutInflater().inflate(R.layout.camera_preview, null);
          ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(cameraView);
          PreviewView previewView = cameraView.findViewById(R.id.previewView);
          ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(getContext());
          // The provider arrives asynchronously, so everything that needs it runs in this listener
          // on the main executor.
          future.addListener(
            () -> {
              Preview preview = new Preview.Builder().build();
              preview.setSurfaceProvider(previewView.getSurfaceProvider());
              // KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so a
              // slow processQR never builds a backlog.
              ImageAnalysis analysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();
              analysis.setAnalyzer(
                ContextCompat.getMainExecutor(getContext()),
                image -> {
                  byte[] payload = talnoNo.processQR(image);
                  // CameraX delivers no further frames until the current one is closed, so this
                  // must happen on every frame, hit or not.
                  image.close();
                  // Frames already queued after a hit find keep-alive cleared and are ignored, so
                  // the call resolves once.
                  if (payload != null && call.isKeptAlive()) {
                    call.setKeepAlive(false);
                    stopScanner();
                    JSObject result = new JSObject();
                    // The payload bytes are decoded as UTF-8 text for the page.
                    result.put(Constants.SCAN_RESULT, new String(payload, StandardCharsets.UTF_8));
                    call.resolve(result);
                  }
                }
              );
              try {
                // get() does not block here because the listener runs only after the future
                // completes; a failure surfaces as an exception caught below.
                cameraProvider = future.get();
                cameraProvider.bindToLifecycle(getActivity(), CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
              } catch (Exception e) {
                // Keep-alive is dropped and the overlay removed before rejecting, so the call is
                // not left open.
                call.setKeepAlive(false);
                stopScanner();
                reject(call, e);
              }
            },
            ContextCompat.getMainExecutor(getContext())
          );
        }
      );
  }

  private void stopScanner() {
    if (cameraProvider != null) {
      // Unbinding every use case stops both preview and analysis.
      cameraProvider.unbindAll();
    }
    if (cameraView != null) {
      ((ViewGroup) cameraView.getParent()).removeView(cameraView);
      // Cleared so a later stopScanner does not try to remove a detached view.
      cameraView = null;
    }
  }

  @PluginMethod
  public void setAccount(PluginCall call) {
    // Here the pin goes to the SDK as a plain string, whereas inputSecondFactor builds a
    // PinContainer.
    run(call, () -> talnoNo.getSessionManager().setAccount(session(call), account(call), call.getString("pin")));
  }

  @PluginMethod
  public void inputSecondFactor(PluginCall call) {
    String pin = call.getString("pin");
    PinContainer container;
    try {
      // A pin is optional when a biometric prompt is requested; a RuntimeException while building
      // the container is reported with code PIN_INVALID.
      container = pin == null ? null : pinContainer(pin);
    } catch (RuntimeException e) {
      call.reject(e.getMessage(), "PIN_INVALID");
      return;
    }
    // The biometric_prompt option wins even when a pin is given, and that container goes to
    // BiometricsHelper; only without it does the pin go straight to sfInput, and with neither the
    // call is rejected.
    if (call.hasOption("biometric_prompt")) {
      inputSecondFactor(call, container, new BiometricsHelper(this, call, container));
    } else if (container != null) {
      run(call, () -> talnoNo.getSecondFactorManager().sfInput(container));
    } else {
      String message = getContext().getString(R.string.NA_NO_PIN_NO_BIOMETRIC);
      call.reject(message, null, null, ExceptionHelper.toCause(message, "NA_NO_PIN_NO_BIOMETRIC", 0));
    }
  }

  /** Shows the biometric prompt for the call; BiometricsHelper gives its result to the SDK. */
  void inputSecondFactor(PluginCall call, PinContainer pinContainer, BiometricsHelper helper) {
    getActivity()
      .runOnUiThread(
        () -> {
          try {
            // The prompt is bound to the SDK's CryptoObject; this method does not resolve the call
            // when authenticate returns.
            helper.getPrompt(getActivity()).authenticate(helper.getPromptInfo(), talnoNo.getSecondFactorManager().getCryptoObject());
          } catch (Exception e) {
            reject(call, e);
          }
        }
      );
  }

  @PluginMethod
  public void cancel(PluginCall call) {
    run(call, () -> talnoNo.getSecondFactorManager().sfCancel());
  }

  @PluginMethod
  public void changePin(PluginCall call) {
    run(call, () -> talnoNo.getSecondFactorManager().sfPinChange());
  }

  @PluginMethod
  public void addBiometrics(PluginCall call) {
    run(call, () -> talnoNo.getSecondFactorManager().sfBiometricsAdd(getContext()));
  }

  @PluginMethod
  public void removeBiometrics(PluginCall call) {
    run(call, () -> talnoNo.getSecondFactorManager().sfBiometricsRemove());
  }

  @PluginMethod
  public void getSecondFactorState(PluginCall call) {
    run(
      call,
      () -> {
        JSObject result = new JSObject();
        // The job resolves with its own object of three flags, so run's release check decides
        // whether an empty resolve follows.
        result.put("can_enable_biometrics", talnoNo.getSecondFactorManager().canEnableBiometrics(getContext()));
        result.put("can_change_pin", talnoNo.getSecondFactorManager().canChangePin());
        result.put("has_enabled_biometrics", talnoNo.getSecondFactorManager().hasEnabledBiometrics(getContext()));
        call.resolve(result);
      }
    );
  }

  @PluginMethod
  public void checkPin(PluginCall call) {
    run(
      call,
      () -> {
        // A missing pin checks the empty string: capacity 4 and no digits pushed.
        PinContainer container = pinContainer(call.getString("pin", ""));
        JSObject result = new JSObject();
        result.put("complete", container.isComplete());
        result.put("common", container.isCommon());
        call.resolve(result);
      }
    );
  }

  @PluginMethod
  public void getAccounts(PluginCall call) {
    run(call, () -> resolve(call, "accounts", talnoNo.getAccountManager().getAccounts()));
  }

  @PluginMethod
  public void deleteAccount(PluginCall call) {
    run(call, () -> talnoNo.getAccountManager().deleteAccount(account(call)));
  }

  @PluginMethod
  public void getSessions(PluginCall call) {
    run(
      call,
      () -> {
        Account account = account(call);
        // Without an account option, the no-argument getSessions is used.
        List<Session> sessions = account == null
          ? talnoNo.getSessionManager().getSessions()
          : talnoNo.getSessionManager().getSessions(account);
        resolve(call, "sessions", sessions);
      }
    );
  }

  @PluginMethod
  public void stopSession(PluginCall call) {
    run(call, () -> talnoNo.getSessionManager().stop(session(call)));
  }

  @PluginMethod
  public void getToken(PluginCall call) {
    // Whatever getToken returns is not passed to the page; the call resolves empty.
    run(call, () -> talnoNo.getSessionManager().getToken(session(call)));
  }

  @PluginMethod
  public void generateOTP(PluginCall call) {
    run(call, () -> resolve(call, "otp", talnoNo.getSessionManager().generateOTP(session(call), account(call))));
  }

  private Transaction transaction(PluginCall call) {
    Transaction transaction = new Transaction();
    // Only the transaction id is set, decoded from the Base64 "transaction" option.
    transaction.setTid(bytes(call, "transaction"));
    return transaction;
  }

  @PluginMethod
  public void getTransactions(PluginCall call) {
    run(call, () -> resolve(call, "transactions", talnoNo.getTransactionManager().getTransactions(account(call))));
  }

  @PluginMethod
  public void startTransaction(PluginCall call) {
    run(call, () -> talnoNo.getTransactionManager().start(account(call), transaction(call)));
  }

  @PluginMethod
  public void approveTransaction(PluginCall call) {
    // A missing approve option counts as approval.
    run(call, () -> talnoNo.getTransactionManager().approve(call.getBoolean("approve", true)));
  }

  @PluginMethod
  public void cancelTransaction(PluginCall call) {
    run(call, () -> talnoNo.getTransactionManager().cancel());
  }

  @PluginMethod
  public void updateTransactionState(PluginCall call) {
    run(
      call,
      () ->
        talnoNo
          .getTransactionManager()
          .updateState(account(call), transaction(call), call.getString("client_state"), call.getString("server_state"))
    );
  }

  @PluginMethod
  public void getHistory(PluginCall call) {
    run(
      call,
      () -> {
        Account account = account(call);
        resolve(call, "history", account == null ? talnoNo.getHistoryList().getList() : talnoNo.getHistoryList().getList(account));
      }
    );
  }

  @PluginMethod
  public void removeFromHistory(PluginCall call) {
    run(
      call,
      () -> {
        History history = new History();
        // The history entry is identified only by its uid, decoded from the Base64 "history"
        // option.
        history.setUid(bytes(call, "history"));
        talnoNo.getHistoryList().removeFromHistory(history);
      }
    );
  }

  @PluginMethod
  public void updatePushToken(PluginCall call) {
    // A missing token is sent as an empty string.
    run(call, () -> talnoNo.updatePushToken(call.getString("token", "")));
  }

  @PluginMethod
  public void processPushMessage(PluginCall call) {
    run(
      call,
      () -> {
        Map<String, String> data = new HashMap<>();
        // A missing data option gives an empty map; each key is copied with its value read through
        // getString into the string map that decryptPushMessage takes.
        JSObject given = call.getObject("data", new JSObject());
        for (java.util.Iterator<String> keys = given.keys(); keys.hasNext();) {
          String key = keys.next();
          data.put(key, given.getString(key));
        }
        resolve(call, "message", talnoNo.decryptPushMessage(data));
      }
    );
  }

  @PluginMethod
  public void retrieveMessages(PluginCall call) {
    run(call, () -> talnoNo.retrieveMessages());
  }

  @PluginMethod
  public void getFlow(PluginCall call) {
    run(
      call,
      () -> {
        Flow flow = talnoNo.getFlow();
        // The flow goes through toJson like any other result.
        resolve(call, "flow", flow);
      }
    );
  }

  @PluginMethod
  public void appLoginStart(PluginCall call) {
    run(call, () -> talnoNo.getAppLogin().start());
  }

  @PluginMethod
  public void appLoginStop(PluginCall call) {
    run(call, () -> talnoNo.getAppLogin().stop());
  }

  @PluginMethod
  public void appLoginState(PluginCall call) {
    run(
      call,
      () -> {
        AppLogin appLogin = talnoNo.getAppLogin();
        JSObject result = new JSObject();
        // These four values are put as returned, without toJson.
        result.put("has_started", appLogin.hasStarted());
        result.put("is_logged_in", appLogin.isLoggedIn());
        result.put("username", appLogin.getUsername());
        result.put("web_nonce", appLogin.getWebNonce());
        call.resolve(result);
      }
    );
  }

  @PluginMethod
  public void appLoginToken(PluginCall call) {
    run(call, () -> talnoNo.getAppLogin().getToken());
  }

  @PluginMethod
  public void getUserInteraction(PluginCall call) {
    run(
      call,
      () -> {
        Callback interaction = talnoNo.getUserInteraction();
        // type carries the callback's simple class name, the same name its event gets from
        // notifyPage, so the page can treat both alike.
        JSObject result = interaction == null ? new JSObject() : fields(interaction);
        result.put("type", interaction == null ? null : interaction.getClass().getSimpleName());
        call.resolve(result);
      }
    );
  }

  @PluginMethod
  public void getDiagnostics(PluginCall call) {
    run(
      call,
      () -> {
        JSObject result = new JSObject();
        // Diagnostics and version values are put as returned, without toJson.
        result.put("diagnostics", talnoNo.getDiagnostics());
        result.put("sdk_version", talnoNo.getSdkVersion());
        result.put("sdk_build", talnoNo.getSdkBuild());
        call.resolve(result);
      }
    );
  }
}
