// Stand-in for a Google Maps marker: the map that holds it keeps its state, nothing is drawn.
package com.google.android.gms.maps.model;

/** Markers are made by GoogleMap.addMarker; they compare by identity. */
public abstract class Marker {

    public abstract LatLng getPosition();

    /** Removes the marker, and its info window, from the map. */
    public abstract void remove();

    /** Shows the window the map's info window adapter gives; nothing if it gives none. */
    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
