package com.talnono.android.observers;

import com.talnono.android.callback.Callback;

/**
 * Registered with TalnoNo.addObserver; receives every callback of the SDK.
 */
public interface TalnoNoObserver {
    void onCallback(Callback callback);
}
