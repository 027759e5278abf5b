package com.talnono.android.callback;

import com.talnono.android.Token;

/**
 * Callback to signify that a token has been generated for the given Account
 */
public class TokenResult extends SessionCallback {
    /**
     * Token generated for the session's account.
     */
    public Token token;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onTokenResult(this);
    }
}
