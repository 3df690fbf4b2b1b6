// Stand-in for the Google Analytics v2 tracker: takes events and sends nothing.
package com.google.analytics.tracking.android;

public final class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
