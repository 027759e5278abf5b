package com.talnono.android;

import android.app.Activity;

import java.nio.charset.StandardCharsets;

/**
 * The approval key of an activity: the name of the activity's component.
 */
final class ActivityKey {
    private ActivityKey() {}

    static byte[] fromActivity(Activity activity) {
        // flattenToString gives "package/class", so the key changes whenever the activity is
        // renamed or moved.
        return activity.getComponentName().flattenToString().getBytes(StandardCharsets.UTF_8);
    }
}
