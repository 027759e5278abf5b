package com.talnono.android.callback;

/**
 * Callback to signify the result of a transaction
 */
public class TransactionResult implements Callback {
    /**
     * Outcome flag; transactionId identifies which transaction it belongs to.
     */
    public boolean result;
    public byte[] transactionId;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onTransactionResult(this);
    }
}
