package com.talnono.android.callback;

import com.talnono.android.Account;

import java.util.List;

/**
 * Callback to signal that the OTP is available to be used
 */
public class OTPAvailable extends SessionCallback {
    /**
     * Accounts the OTP applies to.
     */
    public List<Account> accounts;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onOTPAvailable(this);
    }
}
