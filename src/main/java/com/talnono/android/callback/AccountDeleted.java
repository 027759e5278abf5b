package com.talnono.android.callback;

/**
 * Callback to signal that an Account has been deleted
 */
public class AccountDeleted implements Callback {
    /**
     * Double dispatch: routes this callback to its matching handler method.
     */
    @Override
    public void trigger(CallbackHandler callback) {
        callback.onAccountDeleted(this);
    }
}
