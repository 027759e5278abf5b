package com.talnono.android.callback;

import com.talnono.android.Flow;

/**
 * Callback to signify that we have multiple steps in order to accomplish the target Command
 */
public class FlowUpdate extends SessionCallback {
    /**
     * Current step state of the multi-step command.
     */
    public Flow flow;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onFlowUpdate(this);
    }
}
