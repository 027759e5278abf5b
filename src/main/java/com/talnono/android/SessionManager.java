/*
 * Exposes session operations to the app and forwards each one to a CommandDispatcher: listing
 * sessions, choosing the account for a pending session, starting a session from a payload, and
 * generating an OTP. Payloads given as base64 text or as a URI are decoded into bytes and passed
 * to the byte[] start overloads, with parse failures turned into the library's own exceptions.
 * Package-private methods handle incoming login and enrolment requests. They either answer
 * automatically or post a ConfirmLogin or ConfirmEnrol callback from a new thread. Three settings,
 * given defaults in the constructor, steer URI parsing and automatic account selection.
 */
package com.talnono.android;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import app.auth.Payload;

import com.talnono.android.callback.ConfirmEnrol;
import com.talnono.android.callback.ConfirmLogin;
import com.talnono.android.exception.InvalidArgumentException;
import com.talnono.android.exception.InvalidCommandException;
import com.talnono.android.exception.TalnoNoException;
import com.talnono.android.exception.OTPException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public final class SessionManager {
    /**
     * Name of the query parameter that supplies the referrer when a URI start has none.
     */
    private String referrerParam;
    /**
     * Path that a URI payload must sit under, compared after the last segment is removed; the
     * empty default accepts only a payload directly under the root.
     */
    private String expectedPath;
    /**
     * When true, a login with exactly one account and OTP available is answered with that account
     * instead of a ConfirmLogin callback.
     */
    private boolean autoSelectSingle;
    private final CommandDispatcher core;

    public List<Session> getSessions() {
        return core.fetchSessions();
    }

    public List<Session> getSessions(Account acct) {
        return core.fetchSessionsByIndex(acct.getIndex());
    }

    @Deprecated
    public List<Session> getSessions(int accountIndex) {
        return core.fetchSessionsByIndex(accountIndex);
    }

    public Session getSession(int sessionIndex) {
        return core.fetchSessionByIndex(sessionIndex);
    }

    /**
     * Answers with no account and no PIN. A fresh InvalidCommandException replaces the caught one,
     * so its message and cause do not reach the caller; the other setAccount overloads do the
     * same.
     */
    public void setAccount(Session session) throws InvalidCommandException {
        try {
            core.sendCodeMessage(session.getIndex(), null);
        } catch (InvalidCommandException ex) {
            throw new InvalidCommandException();
        }
    }

    public void setAccount(Session session, Account account) throws InvalidCommandException {
        setAccount(session, account, null);
    }

    @Deprecated
    public void setAccount(int sessionIndex, int accountIndex) throws InvalidCommandException {
        setAccount(sessionIndex, accountIndex,null);
    }

    /**
     * A null account sends only the session index and PIN; otherwise both indexes go to
     * sendCodeWithValue along with the PIN.
     */
    public void setAccount(Session session, Account account, String pin) throws InvalidCommandException {
        try {
            if(account != null) {
                core.sendCodeWithValue(session.getIndex(), account.getIndex(), pin);
            } else {
                core.sendCodeMessage(session.getIndex(), pin);
            }
        } catch (InvalidCommandException ex) {
            throw new InvalidCommandException();
        }
    }

    @Deprecated
    public void setAccount(int sessionIndex, int accountIndex, String pin) throws InvalidCommandException {
        try {
            core.sendCodeWithValue(sessionIndex, accountIndex, pin);
        } catch (InvalidCommandException ex) {
            throw new InvalidCommandException();
        }
    }

    @Deprecated
    public void setAccount(int sessionIndex) throws InvalidCommandException {
        try {
            core.sendCodeMessage(sessionIndex, null);
        } catch (InvalidCommandException ex) {
            throw new InvalidCommandException();
        }
    }

    /**
     * Catches every Exception, so decode errors and any TalnoNoException from the byte[] start
     * both surface as PARSE_QR. The next two overloads map only IllegalArgumentException and let
     * other failures through.
     */
    public void start(String base64) throws TalnoNoException {
        try {
            start(decodeBase64(base64));
        } catch (Exception ex) {
            throw new TalnoNoException(TalnoNoError.Error.PARSE_QR);
        }
    }
    public void start(String base64, boolean isEnrol) throws TalnoNoException {
        try {
            start(decodeBase64(base64), isEnrol);
        } catch (IllegalArgumentException ex) {
            throw new InvalidArgumentException();
        }
    }
    public void start(String base64, String referrerUrl) throws InvalidArgumentException, TalnoNoException {
        try {
            start(decodeBase64(base64), referrerUrl);
        } catch (IllegalArgumentException ex) {
            throw new InvalidArgumentException();
        }
    }

    public void start(Uri uri) throws InvalidArgumentException, TalnoNoException {
        start(uri, null);
    }
    /**
     * A null referrerUrl is later filled from the query parameter named by referrerParam.
     */
    public void start(Uri uri, String referrerUrl) throws InvalidArgumentException, TalnoNoException {
        startFromUri(uri, expectedPath, referrerUrl);
    }
    /**
     * Uses the expectedPath argument in place of the configured one.
     */
    @Deprecated
    public void start(Uri uri, String referrerUrl, String expectedPath) throws InvalidArgumentException, TalnoNoException {
        startFromUri(uri, expectedPath, referrerUrl);
    }

    public void start(byte[] payload) throws TalnoNoException {
        start(payload, false);
    }
    public void start(byte[] payload, boolean isEnrol) throws TalnoNoException {
        core.submitNewAccount(null, isEnrol, payload);
    }
    /**
     * Unlike the boolean overload, this passes the referrer and fixes the flag argument to true.
     */
    public void start(byte[] payload, String referrerUrl) throws TalnoNoException {
        core.submitNewAccount(referrerUrl, true, payload);
    }

    public void getToken(Session session) {
        core.startSession(session);
    }

    public void heartBeat() {
        core.pingInBackground();
    }

    public void stop(Session session) {
        core.stopSession(session);
    }

    /**
     * A null answer from the dispatcher becomes INTERNAL. Under kind 1 every branch throws, so
     * control never falls into case 712. For example, mode 128 gives OTP_DISABLED and mode 5 gives
     * INTERNAL carrying 5. Any other kind reaches the final throw.
     */
    public String generateOTP(Session session, Account account) throws InvalidArgumentException, OTPException {
        Payload otpPayload = core.queryAccountSession(session, account);
        if(otpPayload == null) {
            throw new OTPException(TalnoNoError.OTPError.INTERNAL);
        }
        // 1: error response carrying a code, 712: response carrying the OTP
        switch(otpPayload.kind) {
            case 1:
                switch(otpPayload.mode) {
                    case 98:
                        throw new OTPException(TalnoNoError.OTPError.SECOND_FACTOR_BLOCKED);
                    case 128:
                        throw new OTPException(TalnoNoError.OTPError.OTP_DISABLED);
                    case 257:
                        throw new InvalidArgumentException();
                    default:
                        throw new OTPException(TalnoNoError.OTPError.INTERNAL, otpPayload.mode);
                }
            case 712:
                // The OTP is the first entry of names; an empty array throws
                // ArrayIndexOutOfBoundsException.
                return otpPayload.names[0];

        }
        throw new OTPException(TalnoNoError.OTPError.INTERNAL, otpPayload.mode);
    }

    @Deprecated
    public static long getHeartbeatInterval() {
        return 60000L;
    }

    /**
     * Chooses the alphabet by content: a '+' or '/' selects standard Base64 (flags 0), and
     * anything else is decoded URL-safe. So 'ab-_' decodes URL-safe and 'ab+/' decodes standard.
     * Android's decoder throws IllegalArgumentException on bad input, which the callers catch.
     */
    private static byte[] decodeBase64(String base64) {
        int flags = (base64.contains("+") || base64.contains("/")) ? 0 : Base64.URL_SAFE;
        return Base64.decode(base64, flags);
    }
    private void startFromUri(Uri uri, String expectedPath, String referrerUrl) throws InvalidArgumentException, TalnoNoException {
        try {
            String path = uri.getPath();
            String base64 = uri.getLastPathSegment();

            if(path == null || base64 == null) {
                throw new IllegalArgumentException();
            }

            // Cuts off the last segment and the slash before it. For path /login/abc with segment
            // abc, 10 - 3 - 1 = 6 leaves /login, and /abc leaves the empty string.
            path = path.substring(0, path.length() - base64.length() - 1);

            // If expectedPath is set, we should be in exactly that path
            // If expectedPath is not set, we should be in the root of the path

            if(expectedPath == null) {
                if(path.length() > 0) {
                    throw new IllegalArgumentException();
                }
            } else if(!expectedPath.equals(path)) {
                throw new IllegalArgumentException();
            }
            // An explicit referrer takes precedence; otherwise the query parameter is used, and a
            // missing parameter yields null.
            if(referrerUrl == null) {
                referrerUrl = uri.getQueryParameter(referrerParam);
            }
            start(decodeBase64(base64), referrerUrl);
        } catch (IllegalArgumentException e) {
            throw new InvalidArgumentException();
        }
    }

    /**
     * Answers automatically when the session is an app login, or when autoSelectSingle holds with
     * one account and OTP available. It picks accounts.get(0) and swallows
     * InvalidCommandException, so accounts must be non-empty in that case. Otherwise the callback
     * is posted from a new thread, and this method returns before it is delivered.
     */
    final void dispatchLogin(Session session, ArrayList<Account> accounts, boolean otpAvailable) {
        if(session.isAppLogin() || (accounts.size() == 1 && autoSelectSingle && otpAvailable)) {
            try {
                setAccount(session, accounts.get(0));
            } catch (InvalidCommandException ignore) {}
            return;
        }
        new Thread(() -> deliverLogin(session, accounts, otpAvailable)).start();
    }
    private void deliverLogin(Session session, List<Account> accounts, boolean otpAvailable) {
        ConfirmLogin cb = new ConfirmLogin();
        cb.session = session;
        cb.accounts = accounts;
        cb.secondFactorNeeded = otpAvailable;
        TalnoNo.getTalnoNo().dispatchCallback(cb);
    }
    /**
     * Applies the same condition as dispatchLogin and returns null where that method would answer
     * automatically, but it selects no account itself; the two conditions must stay identical.
     */
    final ConfirmLogin createConfirmLogin(Session session, ArrayList<Account> accounts, boolean otpAvailable) {
        if(session.isAppLogin() || (accounts.size() == 1 && autoSelectSingle && otpAvailable)) {
            return null;
        }
        ConfirmLogin cb = new ConfirmLogin();
        cb.session = session;
        cb.accounts = accounts;
        cb.secondFactorNeeded = otpAvailable;
        return cb;
    }

    /**
     * Image decoding and callback delivery both run on a new thread.
     */
    final void dispatchEnrol(byte[] vash, Session session, ArrayList<Account> accounts) {
        new Thread(() -> deliverEnrol(vash, session, accounts)).start();
    }

    private void deliverEnrol(byte[] vash, Session session, List<Account> accounts) {
        Drawable img = null;
        // The bytes are decoded to an image only when present; a null vash leaves the callback's
        // image null.
        if(vash != null) { img = Drawable.createFromStream(new ByteArrayInputStream(vash), ""); }

        ConfirmEnrol cb = new ConfirmEnrol();
        cb.session = session;
        cb.accounts = accounts;
        cb.vash = img;

        TalnoNo.getTalnoNo().dispatchCallback(cb);
    }

    /**
     * Starts a session for the account; an unknown account is rejected with
     * InvalidArgumentException.
     */
    final void startSession(Account account) throws InvalidArgumentException {
        core.submitAccount(account);
    }

    final Session getActiveSession() {
        return core.fetchSession();
    }

    final void removeAccount(Account account) {
        core.sendAccountIndex(account);
    }

    // Internal

    final void setAutoSelectSingle(boolean autoSelectSingle) {
        this.autoSelectSingle = autoSelectSingle;
    }

    final void setExpectedPath(String expectedPath) {
        this.expectedPath = expectedPath;
    }

    final void setReferrerParam(String referrerParam) {
        this.referrerParam = referrerParam;
    }

// Package-private constructor.
    SessionManager(CommandDispatcher core) {
        this.core = core;
        // Defaults: the referrer comes from the referrer_url query parameter, payload URIs must
        // sit directly at the root, and single-account auto-selection is on.
        this.referrerParam = "referrer_url";
        this.expectedPath = "";
        this.autoSelectSingle = true;
    }
}
