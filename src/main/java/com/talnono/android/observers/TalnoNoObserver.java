package com.talnono.android.observers;

import com.talnono.android.callback.Callback;

/**
 * Simple Java interface to allow observer registration.
 */
public interface TalnoNoObserver {

    /**
     * Invoked with each Callback delivered to a registered observer.
     */
    void onCallback(final Callback callback);
}
