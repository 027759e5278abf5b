/*
 * Receives each kind of Callback through one method per callback class. Each Callback's trigger
 * calls the matching method with itself, so a handler gets the concrete type without instanceof
 * checks. AbstractCallbackHandler supplies empty defaults for all of them.
 */
package com.talnono.android.callback;

public interface CallbackHandler {
    void onAccountDeleted(AccountDeleted accountDeleted);

    void onConfirmEnrol(ConfirmEnrol confirmEnrol);

    void onConfirmLogin(ConfirmLogin confirmLogin);

    void onConfirmTransaction(ConfirmTransaction confirmTransaction);

    void onFlowUpdate(FlowUpdate flowUpdate);

    void onOTPAvailable(OTPAvailable OTPAvailable);

    void onRetrievedMessages(RetrievedMessages retrievedMessages);

    void onSecondFactor(SecondFactor secondFactor);

    void onSessionLogin(SessionLogin sessionLogin);

    void onSessionStop(SessionStop sessionStop);

    void onTokenResult(TokenResult tokenResult);

    void onTransactionResult(TransactionResult transactionResult);

    void onUserErrorMessage(UserErrorMessage userErrorMessage);
}
