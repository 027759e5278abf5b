package com.talnono.android.callback;

import com.talnono.android.PushMessage;

import java.util.List;

/**
 * Callback to signify the result of a RetrieveMessages Command
 */
public class RetrievedMessages implements Callback {
    /**
     * Messages returned by the command; may be null if unset.
     */
    public List<PushMessage> messages;

    @Override
    public void trigger(CallbackHandler callback) {
        callback.onRetrievedMessages(this);
    }
}
