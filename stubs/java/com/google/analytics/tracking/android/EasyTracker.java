// Stand-in for the Google Analytics v2 easy tracker: hands out one tracker that sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    /**
     * Ignores the context, where the library sets up tracking from it.
     */
    public void setContext(Context context) {
    }
}
