package com.talnono.android.callback;

import com.talnono.android.Account;

import java.util.List;

/**
 * Callback to signify that a login has been started so a user can confirm it via push
 */
public class ConfirmLogin extends SessionCallback {

    public List<Account> accounts;

    /**
     * Defaults to false, so the second factor is only requested when set explicitly.
     */
    public boolean secondFactorNeeded = false;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onConfirmLogin(this);
    }
}
