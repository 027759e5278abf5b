package be.ac.valtevel.monulb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.getcapacitor.MessageHandler;
import com.talnono.android.TalnoNo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import keystore.AndroidKeyStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run under Robolectric: gives the device what Robolectric lacks (the WebView
 * package, the key store stand-in, a biometric sensor), starts MainActivity, and plays the web
 * page: it posts calls to the bridge's androidBridge interface as the page's JS does, listens to
 * every event of the plugin, and reads back what the bridge evaluates into the page.
 */
public final class BridgeHost {
    /** The plugin's events: one per SDK callback type. */
    static final String[] EVENTS = {
        "AccountDeleted", "ConfirmEnrol", "ConfirmLogin", "ConfirmTransaction", "FlowUpdate", "OTPAvailable",
        "RetrievedMessages", "SecondFactor", "SessionLogin", "SessionStop", "TokenResult", "TransactionResult",
        "UserErrorMessage",
    };

    private final ActivityController<MainActivity> controller;
    private final WebView webView;
    private final MessageHandler bridge;
    /**
     * Maps the callback id of each addListener post to its event name.
     */
    private final Map<String, String> names = new HashMap<>();
    private final List<JSONObject> received = new ArrayList<>();
    private final Consumer<JSONObject> printer;
    /**
     * Counts how many events of each name next() has already handed out.
     */
    private final Map<String, Integer> taken = new HashMap<>();
    private String lastScript;
    private int nextId = 1;

    /** Starts the app as a new process would: a fresh SDK instance over the device's stand-ins. */
    public BridgeHost(Consumer<JSONObject> printer) throws Exception {
        this.printer = printer;
        // The key store must be in place before the SDK initialises in newProcess and setup.
        AndroidKeyStore.install();
        PackageInfo webViewPackage = new PackageInfo();
        // Robolectric reports no WebView package, and the bridge needs one when it starts.
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        Application app = RuntimeEnvironment.getApplication();
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(BiometricManager.class));
        // The sensor reports strong biometrics, so the SDK sees biometrics as available.
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Reset before the activity starts, so the plugin's load() creates a new SDK instance.
        newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = controller.get().getBridge().getWebView();
        bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        for (String event : EVENTS) {
            // Each listener's callback id is mapped to its event, so the bridge's answers to it
            // are stored as events.
            post("addListener", new JSONObject().put("eventName", event), event);
        }
        // Lets the listener registrations and the SDK startup finish before the first call.
        settle(QUIET, 500);
    }

    /**
     * What a new process has: no SDK instance yet, and a process lifecycle started by its content
     * provider (Robolectric installs no providers; the owner is a static that outlives a test).
     */
    public static void newProcess() throws ReflectiveOperationException {
        // Clears the SDK's singleton so the next init starts from scratch.
        Field instance = TalnoNo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // The state of an owner that has never started: no started or resumed activities, with
        // pause and stop already sent.
        Object[][] fresh = {
            {"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true},
            {"mRegistry", new LifecycleRegistry(owner)},
        };
        for (Object[] value : fresh) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(owner, value[1]);
        }
        // Reattaches the owner to the application, as the initializer's provider does in a real
        // process.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    public MainActivity activity() {
        return controller.get();
    }

    public void close() {
        // The full teardown lets the plugin's handleOnDestroy remove its observer.
        controller.pause().stop().destroy();
    }

    /** Posts a call as the page does and returns its answer (null when none came). */
    public JSONObject call(String method, JSONObject options) throws JSONException {
        String id = post(method, options, null);
        // After the answer, 300 ms of quiet gives events that follow it time to arrive.
        return settle(line -> id.equals(line.optString("callbackId")), 300);
    }

    public JSONObject call(String method) throws JSONException {
        return call(method, new JSONObject());
    }

    private String post(String method, JSONObject options, String event) throws JSONException {
        String id = Integer.toString(nextId++);
        if (event != null) {
            names.put(id, event);
        }
        JSONObject message = new JSONObject()
            .put("callbackId", id)
            .put("pluginId", "TalnoNo")
            .put("methodName", method)
            .put("options", options);
        bridge.postMessage(message.toString());
        return id;
    }

    /** Waits for the next event of this name not taken yet, and returns its data (null if none came). */
    public JSONObject next(String name) {
        // merge returns the new count, e.g. the first next("SessionLogin") wants the 1st one, the
        // second wants the 2nd.
        int wanted = taken.merge(name, 1, Integer::sum);
        JSONObject found = nth(name, wanted);
        if (found == null) {
            // The predicate ignores the line and only checks whether the wanted event is now in
            // the list.
            settle(line -> nth(name, wanted) != null, 300);
            found = nth(name, wanted);
        }
        return found;
    }

    /** The latest answer to a call. */
    public JSONObject lastAnswer() {
        settle(QUIET, 300);
        for (int i = received.size() - 1; i >= 0; i--) {
            // Answers carry no "event" key; only lines from listeners do.
            if (!received.get(i).has("event")) {
                return received.get(i);
            }
        }
        return null;
    }

    /** The data of every event of this name received so far. */
    public List<JSONObject> events(String name) {
        settle(QUIET, 300);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject line : received) {
            if (name.equals(line.optString("event"))) {
                list.add(line.optJSONObject("data"));
            }
        }
        return list;
    }

    private JSONObject nth(String name, int n) {
        for (JSONObject line : received) {
            // n counts down, so n = 2 returns the second matching event.
            if (name.equals(line.optString("event")) && --n == 0) {
                return line.optJSONObject("data");
            }
        }
        return null;
    }

    /** The user leaves the app and comes back to it. */
    public void backgroundAndForeground() {
        controller.pause().stop();
        // Idles past the process lifecycle's delay before it reports the app stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        settle(QUIET, 300);
    }

    /** The user answers the system's permission dialog. */
    public void answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // the system clears the activity's pending request once its dialog is answered
        ReflectionHelpers.setField(activity(), "mHasCurrentPermissionsRequest", false);
        // Delivered to the activity, which passes it on to the plugin's permission callback.
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle(QUIET, 300);
    }

    /** Settles until nothing more comes. */
    static final Predicate<JSONObject> QUIET = line -> false;

    /**
     * Runs the main looper while the SDK's threads work, until a line that the predicate takes
     * has come (or, for QUIET, any) and nothing more has come for quietMillis; at most 10 seconds,
     * and 2 seconds without anything. Returns that line, or null.
     */
    public JSONObject settle(Predicate<JSONObject> until, long quietMillis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The overall limit of 10 seconds, whatever arrives.
        long deadline = System.currentTimeMillis() + 10000;
        long lastActivity = System.currentTimeMillis();
        JSONObject match = null;
        while (System.currentTimeMillis() < deadline) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                // Every task restarts the quiet clock, even one that evaluates nothing.
                lastActivity = System.currentTimeMillis();
                JSONObject line = capture();
                // Only the first matching line is kept, but later lines are still captured.
                if (line != null && match == null && until.test(line)) {
                    match = line;
                }
            }
            long quiet = System.currentTimeMillis() - lastActivity;
            // a call that stays open (a prompt waiting for the user) gives no answer
            if ((quiet >= quietMillis && (match != null || until == QUIET)) || quiet >= 2000) {
                return match;
            }
            try {
                // Gives the SDK's own threads time to post work to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return match;
            }
        }
        return match;
    }

    /** Reads what the bridge last evaluated into the page, once per evaluation. */
    private JSONObject capture() {
        // Only the last evaluation is visible, so this runs after every looper task.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Compared by identity: a new evaluation with the same text is still read, as long as it
        // is a new String object.
        if (script == null || script == lastScript || !script.startsWith("window.Capacitor.fromNative(")) {
            lastScript = script;
            return null;
        }
        lastScript = script;
        try {
            // Strips the prefix and the closing ')': "window.Capacitor.fromNative({...})" becomes
            // "{...}".
            JSONObject answer = new JSONObject(script.substring("window.Capacitor.fromNative(".length(), script.length() - 1));
            String event = names.get(answer.optString("callbackId"));
            // Answers to listener ids are stored as {event, data}; answers to calls are stored
            // unchanged.
            JSONObject line = event == null
                ? answer
                : new JSONObject().put("event", event).put("data", answer.optJSONObject("data"));
            received.add(line);
            printer.accept(line);
            return line;
        } catch (JSONException e) {
            // Anything the bridge evaluates that is not JSON fails the test.
            throw new IllegalStateException("The bridge evaluated " + script, e);
        }
    }
}
