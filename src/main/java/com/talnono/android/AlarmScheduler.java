/*
 * Schedules a repeating wake-up broadcast to HeartBeatReceiver through the system AlarmManager and
 * keeps the last PendingIntent so it can be cancelled later. scheduleRepeating cancels any earlier
 * alarm first, so each call replaces the previous schedule.
 */
package com.talnono.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

final class AlarmScheduler {

    private PendingIntent pendingIntent;

    /**
     * duration is in milliseconds on the elapsed-realtime clock. With 60000, the first broadcast
     * fires 60 s from now and then repeats every 60 s, waking the device if it is asleep.
     */
    final void scheduleRepeating(final int duration) {
        cancelAlarm();
        final Context context = TalnoNo.getTalnoNo().getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, HeartBeatReceiver.class);
        // From API 31 a PendingIntent must state its mutability explicitly, so FLAG_MUTABLE is
        // passed there and no flags are passed before that.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        }
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (long) duration, (long) duration, pendingIntent);
        }
    }

    final void cancelAlarm() {
        // Before the first schedule there is nothing to cancel.
        if (pendingIntent == null) {
            return;
        }
        Context context = TalnoNo.getTalnoNo().getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

}
