package com.talnono.android.callback;

import java.io.Serializable;

/**
 * A Callback raised by TalnoNo and handled by the CallbackHandler
 */
public interface Callback extends Serializable {
    /**
     * Each implementation calls exactly one handler method, passing itself.
     */
    void trigger(CallbackHandler callback);
}
