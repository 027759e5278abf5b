package com.talnono.android.callback;

import com.talnono.android.exception.TalnoNoException;

/**
 * Callback profile to signal that an error has occurred
 */
public class UserErrorMessage implements Callback {
    /**
     * Preferred error source; errorMessage and errorCode are kept only for older handlers.
     */
    public TalnoNoException talnoNoException;

    @Deprecated
    public String errorMessage;

    @Deprecated
    public int errorCode;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onUserErrorMessage(this);
    }
}
