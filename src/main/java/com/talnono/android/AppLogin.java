/*
 * Exposes the active session from the TalnoNo session manager and lets the app start or stop it.
 * isLoggedIn and hasStarted each re-read the active session and cache it in the session field only
 * when its status fits. Every other method runs one of these checks first and then works on that
 * field.
 */
package com.talnono.android;

import com.talnono.android.callback.Callback;
import com.talnono.android.callback.SecondFactor;
import com.talnono.android.callback.SessionLogin;
import com.talnono.android.exception.InvalidArgumentException;
import com.talnono.android.exception.InvalidCommandException;
import com.talnono.android.exception.SecondFactorException;

import java.util.List;

public class AppLogin {

    /**
     * Each check resets this to null, so it holds a session only right after isLoggedIn or
     * hasStarted has returned true.
     */
    private Session session;

    public AppLogin() {}

    public void getToken() {
        if (this.isLoggedIn()) {
            TalnoNo.getTalnoNo().getSessionManager().getToken(session);
        }
    }

    public String getUsername() {
        if (this.isLoggedIn()) {
            if (null != session.getAccount()) {
                return session.getAccount().getDisplayName();
            }
        }
        return null;
    }

    public String getWebNonce() {
        if (this.isLoggedIn()) {
           return session.getWebNonce();
        }
        return null;
    }

    public boolean hasStarted() {
        session = null;
        Session currSession = TalnoNo.getTalnoNo().getSessionManager().getActiveSession();
        // A session waiting for user confirmation also counts as started, and the history status
        // is not checked, unlike in isLoggedIn.
        if (currSession != null && (Session.Status.ACTIVE.equals(currSession.getStatus()) ||
                Session.Status.WAIT_FOR_USER_CONFIRMATION.equals(currSession.getStatus()))) {
            session = currSession;
            return true;
        }
        return false;
    }

    public boolean isLoggedIn() {
        session = null;
        Session currSession = TalnoNo.getTalnoNo().getSessionManager().getActiveSession();
        if (currSession == null) {
            return false;
        }
        // An active session with any other history status, such as LOGGED_IN_ONE_SHOT, does not
        // count as logged in.
        if (Session.Status.ACTIVE.equals(currSession.getStatus()) &&
                Session.HistoryStatus.LOGGED_IN.equals(currSession.getHistoryStatus())) {
            session = currSession;
            return true;
        }
        return false;
    }


    public void start() throws InvalidCommandException,SecondFactorException {
        if (this.hasStarted()) {
            Callback callback = null;
            if (Session.Status.ACTIVE.equals(session.getStatus())) {
                SessionLogin sessionLogin = new SessionLogin();
                sessionLogin.session = session;
                callback = sessionLogin;
            } else if (Session.Status.WAIT_FOR_USER_CONFIRMATION.equals(session.getStatus())) {
                callback = TalnoNo.getTalnoNo().getUserInteraction();
                if (callback instanceof SecondFactor) {
                   SecondFactor secondFactor = (SecondFactor) callback;
                    // The pending second-factor callback is dispatched again only if its session
                    // compares equal to this one; otherwise nothing is sent.
                    if (secondFactor.session == null || secondFactor.session.compareTo(session) != 0) {
                        callback = null;
                    }
                } else {
                    callback = null;
                }
            }
            if (callback != null) {
                TalnoNo.getTalnoNo().dispatchCallback(callback);
            }
        }
        else {
            List<Account> accounts = TalnoNo.getTalnoNo().getAccountManager().getAccounts();
            try {
                // With no stored accounts, get(0) throws IndexOutOfBoundsException, which is
                // reported as InvalidCommandException in the same way as a rejected account.
                TalnoNo.getTalnoNo().getSessionManager().startSession(accounts.get(0));
            }catch(InvalidArgumentException | IndexOutOfBoundsException e) {
                throw (new InvalidCommandException());
            }
        }
    }

    public void stop() {
        // If isLoggedIn succeeds, short-circuiting skips hasStarted and keeps the session it
        // cached; if both fail, session is null and stop is not called.
        if (this.isLoggedIn() || this.hasStarted()) {
            TalnoNo.getTalnoNo().getSessionManager().stop(session);
        }
    }
}
