package com.talnono.android.callback;

import com.talnono.android.SecondFactorInfo;
import com.talnono.android.Session;

/**
 * Callback to prompt the user for an TalnoNoSecondFactor
 */
public class SecondFactor implements Callback {

    /**
     * Declared here directly, not inherited from SessionCallback.
     */
    public Session session;

    /**
     * Information on the requested second factor, either PIN or Biometrics
     */
    public SecondFactorInfo secondFactorInfo;

    /**
     * When a Second Factor prompt is stopped from TalnoNo, set this to true.
     */
    public boolean stopped;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onSecondFactor(this);
    }
}
