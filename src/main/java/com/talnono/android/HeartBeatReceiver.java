/*
 * Forwards each received broadcast to the session manager's heartBeat; any exception is caught and
 * dropped, so onReceive never throws.
 */
package com.talnono.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeartBeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            TalnoNo.getTalnoNo().getSessionManager().heartBeat();
        } catch (Exception e) {
            // heartbeat failures are ignored
        }
    }
}
