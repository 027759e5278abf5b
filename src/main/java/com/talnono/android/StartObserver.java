package com.talnono.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * On start, StartObserver sends a heartbeat and then either retrieves the
 * pending messages or processes a push message.
 */
final class StartObserver implements DefaultLifecycleObserver {

    final TalnoNo talnoNo;

    StartObserver(TalnoNo talnoNo) {
        this.talnoNo = talnoNo;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // The heartbeat is always sent first, before any message work.
        talnoNo.sessionManager.heartBeat();
        if (talnoNo.automaticallyRetrieveMessages)
            talnoNo.retrieveMessages();
        // Retrieving messages takes precedence; a push message is processed only when automatic
        // retrieval is off.
        if (!talnoNo.automaticallyRetrieveMessages && talnoNo.automaticallyProcessPushLogin)
            talnoNo.processPushMessage();
    }
}
