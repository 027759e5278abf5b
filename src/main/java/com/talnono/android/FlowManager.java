package com.talnono.android;

import com.talnono.android.callback.FlowUpdate;

/**
 * Sends flow updates to callbacks and asks the dispatcher to close a flow.
 */
public final class FlowManager {

    private final CommandDispatcher store;

    private void dispatchUpdate(Flow flow) {
        FlowUpdate update = new FlowUpdate();
        update.flow = flow;
        TalnoNo.getTalnoNo().dispatchCallback(update);
    }

    /* Package visibility applied to constructor */
    FlowManager(CommandDispatcher store) {
        this.store = store;
    }

    /*** Internal methods ***/
    final void updateFlow(Flow flow) {
        // The update is sent on a new thread, so updateFlow returns before the callback runs.
        Thread taskThread = new Thread(
                () -> {
                    dispatchUpdate(flow);
                });
        taskThread.start();
    }

    public void cancel() {
        // Cancel asks the store to close the flow. It does not touch any Flow object.
        store.requestStop();
    }

}
