// Stand-in for the GCM client helper: accepts every device and hands out no registration id.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    public static void checkDevice(Context context) {
    }

    /**
     * Checks nothing, where the library throws IllegalStateException for a misconfigured manifest.
     */
    public static void checkManifest(Context context) {
    }

    /** Empty: this device is never registered. */
    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
    }

    public static void unregister(Context context) {
    }

    public static void onDestroy(Context context) {
    }
}
