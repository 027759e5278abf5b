package com.talnono.android.callback;

/**
 * Callback to signal that the Session has been stopped
 */
public class SessionStop extends SessionCallback {

    @Override
    public void trigger(CallbackHandler callback) {
        // Dispatches to onSessionStop with this instance.
        callback.onSessionStop(this);
    }
}
