/*
 * Gives every CallbackHandler method an empty body, so a subclass overrides only the callbacks it
 * needs and the rest are quietly ignored. Each Callback's trigger calls one of these methods, so
 * whatever a subclass leaves out does nothing.
 */
package com.talnono.android.callback;

/**
 * Not declared abstract, so it can also be created directly as a handler that discards every
 * callback.
 */
public class AbstractCallbackHandler implements CallbackHandler {
    @Override
    public void onAccountDeleted(AccountDeleted accountDeleted) {

    }

    @Override
    public void onConfirmEnrol(ConfirmEnrol confirmEnrol) {

    }

    @Override
    public void onConfirmLogin(ConfirmLogin confirmLogin) {

    }

    @Override
    public void onConfirmTransaction(ConfirmTransaction confirmTransaction) {

    }

    @Override
    public void onFlowUpdate(FlowUpdate flowUpdate) {

    }

    @Override
    public void onOTPAvailable(OTPAvailable OTPAvailable) {

    }

    @Override
    public void onRetrievedMessages(RetrievedMessages retrievedMessages) {

    }

    @Override
    public void onSecondFactor(SecondFactor secondFactor) {

    }

    @Override
    public void onSessionLogin(SessionLogin sessionLogin) {

    }

    @Override
    public void onSessionStop(SessionStop sessionStop) {

    }

    @Override
    public void onTokenResult(TokenResult tokenResult) {

    }

    @Override
    public void onTransactionResult(TransactionResult transactionResult) {

    }

    @Override
    public void onUserErrorMessage(UserErrorMessage userErrorMessage) {

    }
}
