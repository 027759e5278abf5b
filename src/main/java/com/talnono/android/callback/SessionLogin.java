package com.talnono.android.callback;

/**
 * A Session based Callback to signify the Session has been Logged in to
 */
public class SessionLogin extends SessionCallback {
    @Override
    public void trigger(CallbackHandler callback) {
        // Dispatches to onSessionLogin with this instance.
        callback.onSessionLogin(this);
    }
}
