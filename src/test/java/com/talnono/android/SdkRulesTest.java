/*
 * Exercises SDK rules under Robolectric. It covers PinContainer's completeness, zero and
 * common-pin checks and its digit editing, and how SecondFactorManager.buildSecondFactor turns a
 * Settings2 header into SecondFactorInfo. It also covers how ErrorMapper turns a Payload mode into
 * SDK exceptions and how SessionManager.start accepts links and raw base64 payloads. The pin,
 * secondFactor, error and base64 helpers build the inputs, and start installs the key store
 * provider and calls TalnoNo.init, so each session check works on a new instance.
 */
package com.talnono.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.auth.Payload;
import app.auth.Settings2;

import be.ac.valtevel.monulb.BridgeHost;

import com.talnono.android.exception.InvalidArgumentException;
import com.talnono.android.exception.TalnoNoException;

import java.nio.charset.StandardCharsets;

import keystore.AndroidKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the SDK that the jobs rest on: the PIN container, the second factor built from
 * the core's header, the error modes, and the links that start a session.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * Pushes the digits in order onto a container of the given length; digits beyond the length
     * are pushed as well, so the test can check what an overfull container reports.
     */
    private static PinContainer pin(int length, int... digits) {
        PinContainer container = new PinContainer(length);
        for (int digit : digits) {
            container.pushDigit(digit);
        }
        return container;
    }

    @Test
    public void pinContainerCompletenessZeroAndCommonPins() {
        assertFalse(pin(4, 1, 3, 5).isComplete());
        assertTrue(pin(4, 1, 3, 5, 7).isComplete());
        // Five digits on a length-4 container do not count as complete, so completeness is not
        // reached just by having enough digits.
        assertFalse(pin(4, 1, 3, 5, 7, 9).isComplete());
        assertTrue(pin(4, 0, 0, 0, 0).isZero());
        assertFalse(pin(4, 0, 0, 0, 1).isZero());
        // listed pins, three equal, three up, three down, and up across 9 to 0
        assertTrue(pin(4, 1, 2, 1, 2).isCommon());
        // Each case shows one rule: 1212 and 2580 are listed, 4777 has three equal digits, 9456
        // has 4-5-6 going up, 176530 has 7-6-5 going down, and 38905 goes 8-9-0, so 0 counts as
        // the digit after 9.
        assertTrue(pin(4, 2, 5, 8, 0).isCommon());
        assertTrue(pin(6, 4, 7, 7, 7, 2, 9).isCommon());
        assertTrue(pin(6, 9, 4, 5, 6, 1, 3).isCommon());
        assertTrue(pin(6, 1, 7, 6, 5, 3, 0).isCommon());
        assertTrue(pin(5, 3, 8, 9, 0, 5).isCommon());
        // Steps of two never give three in a row, so 1357 and the eight-digit 13572468 are not
        // common, and an incomplete pin is not reported common.
        assertFalse(pin(4, 1, 3, 5, 7).isCommon());
        assertFalse(pin(8, 1, 3, 5, 7, 2, 4, 6, 8).isCommon());
        assertFalse(pin(4, 1, 1, 1).isCommon());
        // Digits must lie from 0 to 9, and lengths up to 8 are accepted, as the eight-digit pin
        // above shows; a length of 9 is refused with InvalidParameterException.
        assertThrows(IllegalArgumentException.class, () -> pin(4).pushDigit(10));
        assertThrows(java.security.InvalidParameterException.class, () -> new PinContainer(9));
    }

    @Test
    public void pinContainerPopAndPushKeepTheDigitsInOrder() {
        PinContainer container = pin(4, 1, 3, 5, 7);
        // Two pops drop 7 and then 5 from the end, so the two pushes that follow give 1 3 9 2.
        container.popDigit();
        container.popDigit();
        container.pushDigit(9);
        container.pushDigit(2);
        assertTrue(container.equals(pin(4, 1, 3, 9, 2)));
        PinContainer empty = pin(4);
        // Popping an empty container is allowed and leaves the length at 0.
        empty.popDigit();
        assertEquals(0, empty.getLength());
        // The copy constructor gives an equal container; reset then brings the digits back to
        // zeros.
        assertTrue(new PinContainer(container).equals(container));
        container.reset();
        assertTrue(container.isZero());
    }

    /**
     * Every header field except level and priority is fixed, and retries, timeoutSeconds and
     * batchSize get the distinct values 2, 3 and 30, so each getter checked below traces to one
     * field.
     */
    private static SecondFactorInfo secondFactor(int event, int level, int priority, boolean isFinal) {
        Settings2 header = new Settings2();
        header.level = level;
        header.priority = priority;
        header.enabled = true;
        header.verbose = true;
        header.compressed = true;
        header.trusted = true;
        header.retries = 2;
        header.timeoutSeconds = 3;
        header.batchSize = 30;
        header.createdAt = 1700000000L;
        return SecondFactorManager.buildSecondFactor(event, header, null, isFinal).secondFactorInfo;
    }

    @Test
    public void secondFactorContextAndResultComeFromTheHeader() {
        // Each row is event, header level, expected context. The level picks the context, event 15
        // turns levels 1 and 4 into their SET variants, and an unlisted level such as 9 falls back
        // to VERIFY.
        Object[][] contexts = {
            {10, 0, "VERIFY"}, {10, 1, "VERIFY"}, {15, 1, "FIRST_SET"}, {10, 2, "BIOMETRICS_ADD"},
            {10, 3, "BIOMETRICS_REMOVE"}, {10, 4, "PIN_CHANGE_VERIFY"}, {15, 4, "PIN_CHANGE_SET"}, {11, 9, "VERIFY"},
        };
        for (Object[] row : contexts) {
            assertEquals(row[2], secondFactor((int) row[0], (int) row[1], 0, false).getContext().name());
        }
        // With isFinal true, priorities 1 to 4 give BLOCKED, ERROR, SUCCESS and FAILED, while 0
        // and 5 give no result.
        String[] results = {null, "BLOCKED", "ERROR", "SUCCESS", "FAILED", null};
        for (int priority = 0; priority < results.length; priority++) {
            SecondFactorInfo.Result result = secondFactor(11, 0, priority, true).getResult();
            assertEquals(results[priority], result == null ? null : result.name());
        }
        SecondFactorInfo info = secondFactor(10, 0, 3, false);
        // The factor is not final here, so it has no result even though priority 3 gives SUCCESS
        // when final.
        assertNull(info.getResult());
        assertTrue(info.isBlocked() && info.canRetry() && info.showBiometrics() && info.isLegacy());
        // retries 2 comes back as the failed attempts, timeoutSeconds 3 as the maximum and
        // batchSize 30 as the penalty length, and createdAt 1700000000 seconds becomes
        // 1700000000000 milliseconds.
        assertEquals(2, info.getFailedAttempts());
        assertEquals(3, info.getMaxAttempts());
        assertEquals(30, info.getPenalisedFor());
        assertEquals(1700000000000L, info.getPenalisedUntil());
    }

    /**
     * An error payload has kind 1, the error number in mode and any extra data in blobs.
     */
    private static Payload error(int mode, byte[]... blobs) {
        Payload payload = new Payload();
        payload.kind = 1;
        payload.mode = mode;
        payload.blobs = blobs;
        return payload;
    }

    @Test
    public void errorModesMapToTheSdkErrors() {
        Object[][] modes = {
            {32, "PARSE_QR"}, {33, "QR_UNKNOWN_TYPE"}, {35, "DISPLAY_NAME_ALREADY_EXISTS"}, {40, "SINGLE_ACCOUNT"},
            {41, "ENROL_QR_EXPIRED"}, {80, "PUSH_INVALID_MESSAGE"}, {81, "PUSH_DUPLICATE_MESSAGE"}, {272, "TX_NOT_FOUND"},
            {273, "TX_CANNOT_SIGN"}, {275, "TX_NO_KEY"},
        };
        for (Object[] row : modes) {
            TalnoNoException exception = ErrorMapper.toTalnoNoException(error((int) row[0]));
            assertEquals(row[1], exception.getTalnoNoError().name());
            // Each mode that has its own SDK error carries code 0.
            assertEquals(0, exception.getCode());
        }
        // Mode 70 keeps the mode as its code, mode 50 maps to CONNECTION, and mode 34 hands its
        // blob back as the server id.
        assertEquals(70, ErrorMapper.toTalnoNoException(error(70)).getCode());
        assertEquals(TalnoNoError.Error.CONNECTION, ErrorMapper.toTalnoNoException(error(50)).getTalnoNoError());
        byte[] server = "ulb.be".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(server, ErrorMapper.toTalnoNoException(error(34, server)).getServerId());
        TalnoNoException unknown = ErrorMapper.toTalnoNoException(error(257));
        assertEquals(TalnoNoError.Error.INTERNAL, unknown.getTalnoNoError());
        // A mode with no mapping becomes INTERNAL and keeps the mode as its code, 257 here.
        assertEquals(257, unknown.getCode());

        Object[][] secondFactorModes = {
            {99, "CANNOT_CHANGE_PIN"}, {100, "SECOND_FACTOR_BUSY"}, {101, "BIOMETRICS_ALREADY_SET"},
            {102, "BIOMETRICS_NOT_SET"}, {103, "HAS_NO_PIN_SET"}, {7, "INTERNAL"},
        };
        for (Object[] row : secondFactorModes) {
            assertEquals(row[1], ErrorMapper.toSecondFactorException((int) row[0]).getError().name());
        }
        // The second-factor mapping does the same: unmapped mode 7 gives INTERNAL with code 7.
        assertEquals(7, ErrorMapper.toSecondFactorException(7).getCode());
    }

    private static TalnoNo start(String config) throws Exception {
        // install adds the provider only if it is absent, so calling it in every test adds it
        // once; BridgeHost.newProcess runs before each init.
        AndroidKeyStore.install();
        BridgeHost.newProcess();
        return TalnoNo.init(RuntimeEnvironment.getApplication(), config);
    }

    private static String base64(String text, int flags) {
        // NO_WRAP is always added because Android's Base64 otherwise ends its output with a line
        // break, which would become part of the link path or the payload.
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), flags | android.util.Base64.NO_WRAP);
    }

    @Test
    public void linksStartSessionsOnlyOnTheirPathAndCarryTheReferrer() throws Exception {
        SessionManager sessions = start("{\"config\": \"monulb\"}").getSessionManager();
        String enrol = base64("enrol|ulb.be|u1|Ann", android.util.Base64.URL_SAFE);
        // With no prefix configured, the payload is the whole path, and the referrer comes from
        // the referrer_url query parameter, percent-decoded.
        sessions.start(Uri.parse("https://login.ulb.be/" + enrol + "?referrer_url=https%3A%2F%2Fmon.ulb.be"));
        assertEquals("https://mon.ulb.be", sessions.getSession(1).getReferrerUrl());
        // A path with an extra segment and an empty path are both refused with
        // InvalidArgumentException.
        assertThrows(InvalidArgumentException.class, () -> sessions.start(Uri.parse("https://login.ulb.be/enrol/" + enrol)));
        assertThrows(InvalidArgumentException.class, () -> sessions.start(Uri.parse("https://login.ulb.be/")));
        // The referrer passed as an argument is used for a link that has none; sessions are
        // numbered 1, 2 in start order.
        sessions.start(Uri.parse("https://login.ulb.be/" + enrol), "https://given.ulb.be", null);
        assertEquals("https://given.ulb.be", sessions.getSession(2).getReferrerUrl());

        SessionManager prefixed = start("{\"config\": \"monulb\", \"universalLinkPathPrefix\": \"/enrol\", \"universalLinkReferrerURLKey\": \"from\"}")
            .getSessionManager();
        // The configured prefix must come before the payload, and the referrer is read from the
        // key "from"; numbering starts again at 1 in this new instance.
        prefixed.start(Uri.parse("https://login.ulb.be/enrol/" + enrol + "?from=app"));
        assertEquals("app", prefixed.getSession(1).getReferrerUrl());
        // Without the prefix, the same link is now refused.
        assertThrows(InvalidArgumentException.class, () -> prefixed.start(Uri.parse("https://login.ulb.be/" + enrol)));
    }

    @Test
    public void payloadsDecodeFromEitherBase64Alphabet() throws Exception {
        SessionManager sessions = start("{\"config\": \"monulb\"}").getSessionManager();
        // The asserts below confirm that the two encodings differ, one holding '/' and the other
        // '_', so each alphabet is really exercised.
        String standard = base64("enrol|ulb.be|u2|Ann??", android.util.Base64.DEFAULT);
        String urlSafe = base64("enrol|ulb.be|u3|Bea??", android.util.Base64.URL_SAFE);
        assertTrue(standard.contains("/"));
        assertTrue(urlSafe.contains("_"));
        // Raw payload strings, not only links, are accepted in either alphabet.
        sessions.start(standard);
        sessions.start(urlSafe);
        assertEquals("Ann??", sessions.getSession(1).getEnrolInfo().getDisplayName());
        assertEquals("Bea??", sessions.getSession(2).getEnrolInfo().getDisplayName());
    }
}
