package com.talnono.android.callback;

import com.talnono.android.Account;
import com.talnono.android.Transaction;

/**
 * Callback to signify that a Transaction that has been started and requires the user to confirm it via push
 */
public class ConfirmTransaction implements Callback {
    /**
     * Not session based: carries the transaction and account directly rather than a Session.
     */
    public Transaction transaction;
    public boolean secondFactorNeeded;
    public Account account;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onConfirmTransaction(this);
    }
}
