/*
 * Drives the app the way its web page would: each test gets a new BridgeHost, sends calls by
 * method name with a JSON options object, and reads both the call's answer and, through next,
 * events and lastAnswer, the events the bridge sends back. The helpers ok and rejected reduce an
 * answer to its data or to the type of its error cause. The enrol helpers run the full enrolment
 * flow (start, setAccount, PIN), so most tests begin with a logged-in account. Biometric prompts
 * stay pending until a BiometricSensor method completes them after the call.
 */
package be.ac.valtevel.monulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Base64;

import com.talnono.android.HeartBeatReceiver;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * One test a job of JOBS.md, each from MainActivity through the bridge and the plugin, as the page
 * calls them, against the stand-in core; then the error paths that the jobs' code checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BiometricSensor.class)
public class JobsTest {
    /**
     * The one PIN set at every first enrolment. Tests use 2468 and 8642 as other full PINs, 135 as
     * too short and 0000 as all zero.
     */
    private static final String PIN = "1357";
    /**
     * Options for the biometric prompt, sent with inputSecondFactor. The field is static and
     * shared by all tests, so a test that needs a variant copies it first.
     */
    private static final JSONObject PROMPT = o("title", "Sign in", "subtitle", "MonULB", "description", "Confirm", "negative_button_text", "PIN");

    /**
     * Created fresh for each test in startApp and closed in closeApp.
     */
    private BridgeHost host;

    /**
     * URL-safe and unwrapped, so the result can also be used as a path segment of a login URL, as
     * in job2. The encoded text holds fields joined by '|': a kind, a server, then the fields for
     * that kind.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Enrols user u123 on ulb.be with display name Alice. LOGIN names only the server, so the SDK
     * either picks the only account or asks which one to use.
     */
    private static final String ENROL = base64("enrol|ulb.be|u123|Alice");
    private static final String LOGIN = base64("login|ulb.be");

    /**
     * Reads the arguments as key, value pairs: o("pin", "1357") gives {"pin":"1357"} and o() gives
     * an empty object. Each key must be a String, and an odd count fails on the last key. The
     * checked JSONException is rethrown unchecked so the static PROMPT field can be built with
     * this method.
     */
    private static JSONObject o(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    @Before
    public void startApp() throws Exception {
        // The listener ignores every printed line, because these tests read answers and events
        // through the host rather than from its output.
        host = new BridgeHost(line -> {});
    }

    @After
    public void closeApp() {
        host.close();
    }

    /** Calls the plugin, asserts that it resolved, and returns the data. */
    private JSONObject ok(String method, Object... options) throws JSONException {
        // A null answer means the bridge sent nothing back for this call, and the assertion
        // message then names the method.
        JSONObject answer = host.call(method, o(options));
        assertNotNull(method + " gave no answer", answer);
        // Uses the whole answer as the failure message, so a rejection shows its error.
        assertTrue(answer.toString(), answer.getBoolean("success"));
        // Returns null if the answer carries no data object.
        return answer.optJSONObject("data");
    }

    /** Calls the plugin, asserts that it rejected, and returns the type of the cause. */
    private String rejected(String method, Object... options) throws JSONException {
        // Shares cause with the tests that make a call with host.call and read the answer later
        // through lastAnswer.
        return cause(host.call(method, o(options)));
    }

    /**
     * Follows error.data.cause.type. optString returns an empty string when the type is missing,
     * so a comparison with an expected type then fails instead of throwing.
     */
    private static String cause(JSONObject answer) throws JSONException {
        assertNotNull("no answer", answer);
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error").getJSONObject("data").getJSONObject("cause").optString("type");
    }

    /**
     * context gives the step the SecondFactor event asks for, such as FIRST_SET, VERIFY or
     * PIN_CHANGE_SET. result gives its outcome, such as SUCCESS, FAILED or BLOCKED.
     */
    private static String context(JSONObject secondFactor) {
        return secondFactor.optJSONObject("secondFactorInfo").optString("context");
    }

    private static String result(JSONObject secondFactor) {
        return secondFactor.optJSONObject("secondFactorInfo").optString("result");
    }

    /** Enrols Alice with a first PIN; returns the session that logged in. */
    private JSONObject enrol() throws JSONException {
        return enrol(ENROL);
    }

    /** Enrols the account of the payload; the PIN is set by the first enrolment and then verified. */
    private JSONObject enrol(String payload) throws JSONException {
        // Each step waits for the event that the previous one causes: ConfirmEnrol gives the
        // session index, setAccount confirms that session, a SecondFactor event asks for the PIN,
        // and after SUCCESS a SessionLogin event carries the session that is returned.
        ok("start", "payload", payload);
        int session = host.next("ConfirmEnrol").getJSONObject("session").getInt("index");
        ok("setAccount", "session", session);
        // Only the ENROL payload expects FIRST_SET. Any other payload expects VERIFY of the PIN
        // already set, so enrol(payload) for a second account must follow enrol(), as it does in
        // job2 and job4.
        assertEquals(payload.equals(ENROL) ? "FIRST_SET" : "VERIFY", context(host.next("SecondFactor")));
        ok("inputSecondFactor", "pin", PIN);
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
        return host.next("SessionLogin").getJSONObject("session");
    }

    /** Enrols Alice and enables biometrics, the PIN confirming it through the prompt. */
    private void enrolWithBiometrics() throws JSONException {
        // addBiometrics asks for the PIN through a BIOMETRICS_ADD step. inputSecondFactor with a
        // prompt does not answer until recognise() completes the prompt, which is why host.call is
        // used here instead of ok.
        enrol();
        ok("addBiometrics");
        host.next("SecondFactor");
        host.call("inputSecondFactor", o("pin", PIN, "biometric_prompt", PROMPT));
        BiometricSensor.recognise();
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
    }

    /** Starts a login with the single account: the SDK selects it and asks for the second factor. */
    private JSONObject startLogin() throws JSONException {
        // With a single account on ulb.be there is no ConfirmLogin: the first event is already the
        // VERIFY step, and its session is returned.
        ok("start", "payload", LOGIN);
        JSONObject verify = host.next("SecondFactor");
        assertEquals("VERIFY", context(verify));
        return verify.getJSONObject("session");
    }

    @Test
    public void job1_startSchedulesTheHeartbeatAndRetrievesMessagesInTheForeground() throws Exception {
        // Enrolment schedules a repeating alarm every 60000 ms aimed at HeartBeatReceiver.
        // Stopping session 1 at the end leaves no alarm scheduled.
        enrol();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm heartbeat = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(60000, heartbeat.getIntervalMs());
        assertEquals(HeartBeatReceiver.class.getName(), shadowOf(heartbeat.operation).getSavedIntent().getComponent().getClassName());

        ok("processPushMessage", "data", o("e", base64("message|ulb.be|Welcome")));
        // Counted before reopening, so the assertion after it proves that coming back to the
        // foreground sent a new RetrievedMessages event.
        int before = host.events("RetrievedMessages").size();
        host.backgroundAndForeground();
        List<JSONObject> retrieved = host.events("RetrievedMessages");
        JSONArray messages = retrieved.get(retrieved.size() - 1).getJSONArray("messages");
        assertTrue(retrieved.size() > before);
        assertEquals("MESSAGE", messages.getJSONObject(0).getString("type"));

        ok("stopSession", "session", 1);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void job2_aQrPayloadStartsAnEnrolmentToConfirm() throws Exception {
        // The display name comes from the last field of the payload. The session waits for
        // setAccount to confirm it.
        ok("start", "payload", ENROL);
        JSONObject session = host.next("ConfirmEnrol").getJSONObject("session");
        assertEquals("Alice", session.getJSONObject("enrol_info").getString("display_name"));
        assertEquals("WAIT_FOR_USER_CONFIRMATION", session.getString("status"));
        assertTrue(session.getBoolean("is_enrol"));
    }

    @Test
    public void job2_aLoginWithTwoAccountsAsksWhichOne() throws Exception {
        // Two accounts on one server make the login ask for a choice. The URL form carries the
        // payload as its path, and its referrer_url query is decoded, so %3A%2F%2F becomes "://".
        enrol();
        enrol(base64("enrol|ulb.be|u456|Bob"));
        ok("start", "url", "https://login.ulb.be/" + LOGIN + "?referrer_url=https%3A%2F%2Fmon.ulb.be");
        JSONObject confirm = host.next("ConfirmLogin");
        assertEquals(2, confirm.getJSONArray("accounts").length());
        assertEquals("https://mon.ulb.be", confirm.getJSONObject("session").getString("referrer_url"));
    }

    @Test
    public void job2_payloadsThatCannotStartASession() throws Exception {
        // Order matters: NO_ACCOUNTS_FOR_SERVER needs an empty device, so it is checked before
        // enrol(). A payload that is not base64 and an unknown kind "pay" both give PARSE_QR. An
        // extra path segment gives INVALID_ARGUMENT. After enrolment the same enrol payload has
        // expired, and a new user id u9 with the existing name Alice is refused.
        assertEquals("PARSE_QR", rejected("start", "payload", "not base64 !"));
        assertEquals("PARSE_QR", rejected("start", "payload", base64("pay|ulb.be")));
        assertEquals("NO_ACCOUNTS_FOR_SERVER", rejected("start", "url", "https://login.ulb.be/" + LOGIN));
        assertEquals("INVALID_ARGUMENT", rejected("start", "url", "https://login.ulb.be/other/" + LOGIN));
        enrol();
        assertEquals("ENROL_QR_EXPIRED", rejected("start", "url", "https://login.ulb.be/" + ENROL));
        assertEquals("DISPLAY_NAME_ALREADY_EXISTS", rejected("start", "url", "https://login.ulb.be/" + base64("enrol|ulb.be|u9|Alice")));
    }

    @Test
    @Config(shadows = CameraSensor.class)
    public void job3_theCameraFindsAQrCodeAndTheScanGivesItsPayload() throws Exception {
        // The scan waits for the permission answer. A frame with no code gives no answer yet, and
        // the frame with ENROL resolves the call with the payload under "a" and removes the
        // preview view. That payload then starts an enrolment like any other.
        host.call("scanQRCode", o());
        host.answerPermission(true);
        CameraSensor.show(null);
        assertNull(host.lastAnswer());
        CameraSensor.show(ENROL);
        JSONObject answer = host.lastAnswer();
        assertTrue(answer.toString(), answer.getBoolean("success"));
        assertEquals(ENROL, answer.getJSONObject("data").getString("a"));
        assertNull(host.activity().findViewById(R.id.previewView));
        ok("start", "payload", ENROL);
        assertNotNull(host.next("ConfirmEnrol"));
    }

    @Test
    public void job3_scanningWithoutTheCameraPermissionGivesTheRationale() throws Exception {
        // A denied permission rejects the call with the rationale string resource as its message.
        host.call("scanQRCode", o());
        host.answerPermission(false);
        JSONObject answer = host.lastAnswer();
        assertFalse(answer.getBoolean("success"));
        assertEquals(host.activity().getString(R.string.NA_CAMERA_PERMISSION_RATIONALE), answer.getJSONObject("error").getString("message"));
    }

    @Test
    public void job3_scanningWithNoCameraEndsTheCallAndKeepsTheApp() throws Exception {
        // Unlike job3 above, CameraSensor is not configured here, so CameraX finds no camera. The
        // call is rejected without save, the preview is removed, and the bridge still answers the
        // next call.
        host.call("scanQRCode", o());
        host.answerPermission(true);
        JSONObject answer = host.lastAnswer();
        assertFalse(answer.getBoolean("success"));
        assertTrue(answer.toString(), answer.getJSONObject("error").getString("message").contains("No available camera"));
        assertFalse(answer.getBoolean("save"));
        assertNull(host.activity().findViewById(R.id.previewView));
        assertNotNull(ok("getDiagnostics").getString("diagnostics"));
    }

    @Test
    public void job4_choosingTheAccountAsksForTheSecondFactor() throws Exception {
        // Account 1 is Alice (u123), the first account enrolled. Choosing again on the same
        // session is refused with INVALID_COMMAND.
        enrol();
        enrol(base64("enrol|ulb.be|u456|Bob"));
        ok("start", "payload", LOGIN);
        JSONObject confirm = host.next("ConfirmLogin");
        ok("setAccount", "session", confirm.getJSONObject("session").getInt("index"), "account", 1);
        JSONObject verify = host.next("SecondFactor");
        assertEquals("VERIFY", context(verify));
        assertEquals("u123", verify.getJSONObject("session").getJSONObject("account").getString("user_id"));
        assertEquals("INVALID_COMMAND", rejected("setAccount", "session", confirm.getJSONObject("session").getInt("index"), "account", 1));
    }

    @Test
    public void job5_theRightPinLogsIn() throws Exception {
        // The right PIN gives SUCCESS and then a SessionLogin event whose session is ACTIVE.
        enrol();
        startLogin();
        ok("inputSecondFactor", "pin", PIN);
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
        assertEquals("ACTIVE", host.next("SessionLogin").getJSONObject("session").getString("status"));
    }

    @Test
    public void job5_wrongPinsCountAndTheThirdBlocks() throws Exception {
        // The first wrong PIN reports FAILED with one failed attempt. The third blocks the PIN and
        // stops the session with history status ERROR.
        enrol();
        startLogin();
        ok("inputSecondFactor", "pin", "2468");
        JSONObject failed = host.next("SecondFactor");
        assertEquals("FAILED", result(failed));
        assertEquals(1, failed.getJSONObject("secondFactorInfo").getInt("failed_attempts"));
        ok("inputSecondFactor", "pin", "2468");
        host.next("SecondFactor");
        ok("inputSecondFactor", "pin", "2468");
        JSONObject blocked = host.next("SecondFactor");
        assertEquals("BLOCKED", result(blocked));
        assertTrue(blocked.getJSONObject("secondFactorInfo").getBoolean("is_blocked"));
        assertEquals("ERROR", host.next("SessionStop").getJSONObject("session").getString("history_status"));
    }

    @Test
    public void job5_biometricsLogIn() throws Exception {
        // The login session already carries the chosen account when it asks for the second factor.
        enrolWithBiometrics();
        assertTrue(startLogin().has("account"));
        // a PIN given with the prompt is checked once the user is recognised; an incomplete one only rejects
        host.call("inputSecondFactor", o("pin", "135", "biometric_prompt", PROMPT));
        BiometricSensor.recognise();
        // The PIN length is checked only after the prompt succeeds. A prompt without a PIN then
        // logs in.
        assertEquals("PIN_INCOMPLETE", cause(host.lastAnswer()));
        host.call("inputSecondFactor", o("biometric_prompt", PROMPT));
        BiometricSensor.recognise();
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
        assertNotNull(host.next("SessionLogin"));
    }

    @Test
    public void job5_aCancelledPromptRejectsWhenTheSystemCancelsOrWithoutPinFallback() throws Exception {
        // With PIN fallback allowed (the shared PROMPT), a user cancel leaves the step open, so
        // the following PIN still logs in.
        enrolWithBiometrics();
        startLogin();
        // the system cancels the prompt (the device locks): it stays dismissed and the call ends, PIN fallback or not
        host.call("inputSecondFactor", o("biometric_prompt", PROMPT));
        BiometricSensor.cancelCurrentSession();
        JSONObject dismissed = host.lastAnswer();
        assertEquals("inputSecondFactor", dismissed.getString("methodName"));
        assertFalse(dismissed.toString(), dismissed.getBoolean("success"));

        // Copies PROMPT through its text before put, so the shared static object keeps its
        // fallback for the other tests.
        JSONObject noFallback = new JSONObject(PROMPT.toString()).put("pin_fallback_allowed", false);
        host.call("inputSecondFactor", o("biometric_prompt", noFallback));
        BiometricSensor.cancelByUser();
        assertEquals("USER_CANCEL", cause(host.lastAnswer()));

        host.call("inputSecondFactor", o("biometric_prompt", PROMPT));
        BiometricSensor.cancelByUser();
        ok("inputSecondFactor", "pin", PIN);
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
        assertNotNull(host.next("SessionLogin"));
    }

    @Test
    public void job5_secondFactorInputsThatAreRefused() throws Exception {
        enrol();
        startLogin();
        // Three digits give PIN_INCOMPLETE, 0000 gives PIN_IS_ZERO, and a call with neither a PIN
        // nor a prompt gives NA_NO_PIN_NO_BIOMETRIC.
        assertEquals("PIN_INCOMPLETE", rejected("inputSecondFactor", "pin", "135"));
        assertEquals("PIN_IS_ZERO", rejected("inputSecondFactor", "pin", "0000"));
        assertEquals("NA_NO_PIN_NO_BIOMETRIC", rejected("inputSecondFactor"));
    }

    @Test
    public void job6_cancelStopsTheSecondFactorAndItsSession() throws Exception {
        // cancel first marks the open SecondFactor step stopped. Its session then stops as
        // cancelled by the user, with history status ABORTED.
        enrol();
        startLogin();
        ok("cancel");
        assertTrue(host.next("SecondFactor").getBoolean("stopped"));
        JSONObject stopped = host.next("SessionStop").getJSONObject("session");
        assertEquals("USER_INTERACTION_CANCELLED", stopped.getString("stopped_reason"));
        assertEquals("ABORTED", stopped.getString("history_status"));
    }

    @Test
    public void job7_changingThePinVerifiesTheOldOneAndSetsTheNew() throws Exception {
        // The old PIN is verified in PIN_CHANGE_VERIFY before PIN_CHANGE_SET takes 8642. The next
        // login accepts only the new PIN.
        enrol();
        ok("changePin");
        assertEquals("PIN_CHANGE_VERIFY", context(host.next("SecondFactor")));
        ok("inputSecondFactor", "pin", PIN);
        assertEquals("PIN_CHANGE_SET", context(host.next("SecondFactor")));
        ok("inputSecondFactor", "pin", "8642");
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
        startLogin();
        ok("inputSecondFactor", "pin", "8642");
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
    }

    @Test
    public void job8_biometricsAreAddedAndRemoved() throws Exception {
        // Adding needs a PIN to exist, and removing needs biometrics to be on. Adding goes through
        // the PIN and the prompt, while removing asks only for the PIN.
        assertEquals("HAS_NO_PIN_SET", rejected("addBiometrics"));
        enrol();
        assertEquals("BIOMETRICS_NOT_SET", rejected("removeBiometrics"));
        ok("addBiometrics");
        assertEquals("BIOMETRICS_ADD", context(host.next("SecondFactor")));
        host.call("inputSecondFactor", o("pin", PIN, "biometric_prompt", PROMPT));
        BiometricSensor.recognise();
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
        assertTrue(ok("getSecondFactorState").getBoolean("has_enabled_biometrics"));
        assertEquals("BIOMETRICS_ALREADY_SET", rejected("addBiometrics"));

        ok("removeBiometrics");
        assertEquals("BIOMETRICS_REMOVE", context(host.next("SecondFactor")));
        ok("inputSecondFactor", "pin", PIN);
        assertEquals("SUCCESS", result(host.next("SecondFactor")));
        assertFalse(ok("getSecondFactorState").getBoolean("has_enabled_biometrics"));
    }

    @Test
    public void job9_theSecondFactorStateFollowsThePin() throws Exception {
        // Before any PIN is set, both flags are false. Enrolment sets the PIN, which turns both
        // on, while biometrics stay off.
        JSONObject before = ok("getSecondFactorState");
        assertFalse(before.getBoolean("can_change_pin"));
        assertFalse(before.getBoolean("can_enable_biometrics"));
        enrol();
        JSONObject after = ok("getSecondFactorState");
        assertTrue(after.getBoolean("can_change_pin"));
        assertTrue(after.getBoolean("can_enable_biometrics"));
        assertFalse(after.getBoolean("has_enabled_biometrics"));
    }

    @Test
    public void job10_aChosenPinIsCheckedForLengthAndCommonness() throws Exception {
        // Four digits are complete and three are not. 1234 is flagged as common, while 1357 is
        // not.
        JSONObject common = ok("checkPin", "pin", "1234");
        assertTrue(common.getBoolean("complete"));
        assertTrue(common.getBoolean("common"));
        assertFalse(ok("checkPin", "pin", PIN).getBoolean("common"));
        assertFalse(ok("checkPin", "pin", "123").getBoolean("complete"));
    }

    @Test
    public void job11_accountsAreListedAndDeleted() throws Exception {
        // Deleting the account sends AccountDeleted, then stops its session with ACCOUNT_DELETED,
        // leaving the list empty.
        enrol();
        JSONArray accounts = ok("getAccounts").getJSONArray("accounts");
        assertEquals("Alice", accounts.getJSONObject(0).getString("display_name"));
        ok("deleteAccount", "account", accounts.getJSONObject(0).getInt("index"));
        assertNotNull(host.next("AccountDeleted"));
        assertEquals("ACCOUNT_DELETED", host.next("SessionStop").getJSONObject("session").getString("stopped_reason"));
        assertEquals(0, ok("getAccounts").getJSONArray("accounts").length());
    }

    @Test
    public void job12_sessionsAreListedAndStopped() throws Exception {
        // After stopSession the session is reported STOP_CALLED and LOGGED_OUT in the event, and
        // DONE when listed with no options.
        int index = enrol().getInt("index");
        JSONArray sessions = ok("getSessions", "account", 1).getJSONArray("sessions");
        assertEquals("ACTIVE", sessions.getJSONObject(0).getString("status"));
        ok("stopSession", "session", index);
        JSONObject stopped = host.next("SessionStop").getJSONObject("session");
        assertEquals("STOP_CALLED", stopped.getString("stopped_reason"));
        assertEquals("LOGGED_OUT", stopped.getString("history_status"));
        assertEquals("DONE", ok("getSessions").getJSONArray("sessions").getJSONObject(0).getString("status"));
    }

    @Test
    public void job13_aLoggedInSessionGivesAToken() throws Exception {
        // The token event names the session it was asked for. The token is Base64 of 32 bytes.
        int index = enrol().getInt("index");
        ok("getToken", "session", index);
        JSONObject token = host.next("TokenResult");
        assertEquals(index, token.getJSONObject("session").getInt("index"));
        assertEquals(32, Base64.decode(token.getJSONObject("token").getString("token"), Base64.DEFAULT).length);
    }

    @Test
    public void job14_oneTimePasswordsChangeEachTime() throws Exception {
        // Two codes in a row are six digits each and differ. Once the session stops, OTP_DISABLED
        // is given.
        int index = enrol().getInt("index");
        String first = ok("generateOTP", "session", index, "account", 1).getString("otp");
        String second = ok("generateOTP", "session", index, "account", 1).getString("otp");
        assertTrue(first.matches("[0-9]{6}"));
        assertNotEquals(first, second);
        ok("stopSession", "session", index);
        assertEquals("OTP_DISABLED", rejected("generateOTP", "session", index, "account", 1));
    }

    @Test
    public void job15_aTransactionIsListedConfirmedAndSigned() throws Exception {
        // The push message creates a transaction for u123 whose transaction_data is the Base64 of
        // its text. Approving it sends TransactionResult true and removes it from the list, after
        // which it can no longer be started.
        enrol();
        ok("processPushMessage", "data", o("e", base64("transaction|ulb.be|u123|Pay 10 EUR")));
        JSONObject transaction = ok("getTransactions", "account", 1).getJSONArray("transactions").getJSONObject(0);
        String tid = transaction.getString("tid");
        assertEquals("Pay 10 EUR", new String(Base64.decode(transaction.getString("transaction_data"), Base64.DEFAULT), StandardCharsets.UTF_8));

        ok("updateTransactionState", "account", 1, "transaction", tid, "client_state", "seen", "server_state", "sent");
        ok("startTransaction", "account", 1, "transaction", tid);
        assertEquals(tid, host.next("ConfirmTransaction").getJSONObject("transaction").getString("tid"));
        ok("approveTransaction", "approve", true);
        assertTrue(host.next("TransactionResult").getBoolean("result"));
        assertEquals(0, ok("getTransactions", "account", 1).getJSONArray("transactions").length());
        assertEquals("TX_CANNOT_SIGN", rejected("startTransaction", "account", 1, "transaction", tid));
    }

    @Test
    public void job15_aCancelledTransactionStaysUnsigned() throws Exception {
        // An unknown tid gives TX_NOT_FOUND. A cancel sends TransactionResult false and leaves the
        // transaction listed.
        enrol();
        ok("processPushMessage", "data", o("e", base64("transaction|ulb.be|u123|Pay 20 EUR")));
        String tid = ok("getTransactions", "account", 1).getJSONArray("transactions").getJSONObject(0).getString("tid");
        assertEquals("TX_NOT_FOUND", rejected("startTransaction", "account", 1, "transaction", base64("unknown")));
        ok("startTransaction", "account", 1, "transaction", tid);
        ok("cancelTransaction");
        assertFalse(host.next("TransactionResult").getBoolean("result"));
        assertEquals(1, ok("getTransactions", "account", 1).getJSONArray("transactions").length());
    }

    @Test
    public void job16_historyIsListedAndRemoved() throws Exception {
        // Enrolment leaves one LOGGED_IN entry. Removing it by uid empties the history listed with
        // no options.
        enrol();
        JSONArray history = ok("getHistory", "account", 1).getJSONArray("history");
        assertEquals("LOGGED_IN", history.getJSONObject(0).getString("history_status"));
        ok("removeFromHistory", "history", history.getJSONObject(0).getString("uid"));
        assertEquals(0, ok("getHistory").getJSONArray("history").length());
    }

    @Test
    public void job17_pushMessagesAreDecryptedAndRetrieved() throws Exception {
        // A LOGIN message under "payload" starts a push session. The same payload again is a
        // duplicate. A message for another server, or one under an unknown key "x", is invalid.
        // retrieveMessages then sends the LOGIN message in a RetrievedMessages event.
        enrol();
        ok("updatePushToken", "token", "device-token");
        String login = base64("login|ulb.be");
        assertEquals("LOGIN", ok("processPushMessage", "data", o("payload", login)).getJSONObject("message").getString("type"));
        assertTrue(host.next("SecondFactor").getJSONObject("session").getBoolean("is_push"));
        assertEquals("PUSH_DUPLICATE_MESSAGE", rejected("processPushMessage", "data", o("payload", login)));
        assertEquals("PUSH_INVALID_MESSAGE", rejected("processPushMessage", "data", o("e", base64("message|other.org|Hi"))));
        assertEquals("PUSH_INVALID_MESSAGE", rejected("processPushMessage", "data", o("x", login)));
        ok("retrieveMessages");
        List<JSONObject> retrieved = host.events("RetrievedMessages");
        assertEquals("LOGIN", retrieved.get(retrieved.size() - 1).getJSONArray("messages").getJSONObject(0).getString("type"));
    }

    @Test
    public void job18_theFlowFollowsTheLogin() throws Exception {
        // While the PIN is awaited, the flow is BUSY on SF_VERIFY. After the PIN, the last
        // FlowUpdate shows DONE with the interaction's SUCCESS.
        enrol();
        startLogin();
        JSONObject flow = ok("getFlow").getJSONObject("flow");
        assertEquals("LOGIN", flow.getString("type"));
        assertEquals("BUSY", flow.getString("result"));
        assertEquals("SF_VERIFY", flow.getJSONObject("current_interaction").getString("type"));
        ok("inputSecondFactor", "pin", PIN);
        host.next("SessionLogin");
        List<JSONObject> updates = host.events("FlowUpdate");
        JSONObject last = updates.get(updates.size() - 1).getJSONObject("flow");
        assertEquals("DONE", last.getString("result"));
        assertEquals("SUCCESS", last.getJSONObject("current_interaction").getString("result"));
    }

    @Test
    public void job19_appLoginStartsLogsInGivesATokenAndStops() throws Exception {
        // The enrolment session is stopped first, so app login starts with has_started false. Its
        // session events carry is_app_login, and state reports Alice with a non-empty web nonce
        // until appLoginStop.
        ok("stopSession", "session", enrol().getInt("index"));
        host.next("SessionStop");
        assertFalse(ok("appLoginState").getBoolean("has_started"));
        ok("appLoginStart");
        JSONObject verify = host.next("SecondFactor");
        assertTrue(verify.getJSONObject("session").getBoolean("is_app_login"));
        ok("inputSecondFactor", "pin", PIN);
        host.next("SessionLogin");
        JSONObject state = ok("appLoginState");
        assertTrue(state.getBoolean("is_logged_in"));
        assertEquals("Alice", state.getString("username"));
        assertFalse(state.getString("web_nonce").isEmpty());
        ok("appLoginToken");
        assertTrue(host.next("TokenResult").getJSONObject("session").getBoolean("is_app_login"));
        ok("appLoginStop");
        assertTrue(host.next("SessionStop").getJSONObject("session").getBoolean("is_app_login"));
        assertFalse(ok("appLoginState").getBoolean("is_logged_in"));
    }

    @Test
    public void job20_thePendingInteractionIsGivenAgain() throws Exception {
        // With nothing pending, the type is null. During a login it gives the VERIFY step again.
        assertTrue(ok("getUserInteraction").isNull("type"));
        enrol();
        startLogin();
        JSONObject interaction = ok("getUserInteraction");
        assertEquals("SecondFactor", interaction.getString("type"));
        assertEquals("VERIFY", context(interaction));
    }

    @Test
    public void job21_diagnosticsTellTheStateAndVersion() throws Exception {
        // With one enrolled account, the diagnostics text contains accounts=1.
        enrol();
        JSONObject diagnostics = ok("getDiagnostics");
        assertEquals("2.7.0", diagnostics.getString("sdk_version"));
        assertTrue(diagnostics.getString("diagnostics"), diagnostics.getString("diagnostics").contains("accounts=1"));
    }

    @Test
    public void job22_anErrorOfTheCoreReachesThePageOnItsOwn() throws Exception {
        // getToken on the stopped session still resolves. The core's failure then arrives as a
        // separate UserErrorMessage event with code 257 and type INTERNAL.
        int index = enrol().getInt("index");
        ok("stopSession", "session", index);
        ok("getToken", "session", index);
        JSONObject error = host.next("UserErrorMessage");
        assertEquals(257, error.getInt("errorCode"));
        assertEquals("INTERNAL", error.getJSONObject("talnoNoException").getString("type"));
    }
}
