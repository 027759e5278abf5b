package com.talnono.android;

/**
 * The core's answer to a transaction state update.
 */
final class TransactionStateUpdateResult {
    private boolean result;
    /**
     * Stays null until setError is called.
     */
    private String error;

    void setResult(boolean result) {
        this.result = result;
    }

    void setError(String error) {
        this.error = error;
    }
}
