package com.talnono.android.callback;

import android.graphics.drawable.Drawable;

import com.talnono.android.Account;

import java.util.List;

/**
 * Callback to signal that Enrolment has been started to remote TalnoNo instance
 */
public class ConfirmEnrol extends SessionCallback {

    /**
     * A Confirmation Visual Authentication String (VAS) to display to the User.
     */
    public Drawable vash;

    /**
     * Accounts involved in this enrolment; may be null if never set.
     */
    public List<Account> accounts;

    @Override
    public void trigger(CallbackHandler callback) {
        // Dispatches to onConfirmEnrol with this instance.
        callback.onConfirmEnrol(this);
    }
}
