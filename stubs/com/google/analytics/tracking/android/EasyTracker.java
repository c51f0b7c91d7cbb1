// Stand-in for Google Analytics v3's EasyTracker, written for this app: one Tracker for the app.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public static EasyTracker getInstance(Context context) {
        if (instance == null) {
            // The context is ignored and no settings are read, where the real EasyTracker loads
            // its configuration from the app's resources.
            instance = new EasyTracker();
        }
        return instance;
    }
}
