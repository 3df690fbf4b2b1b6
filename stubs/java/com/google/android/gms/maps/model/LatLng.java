// Stand-in for the Google Maps coordinate type: a latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to [-90, 90]; a longitude outside [-180, 180] is wrapped into it. */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        // Keeps 180 as 180, where the library wraps it to -180.
        this.longitude = Math.abs(longitude) <= 180 ? longitude
                : ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
