// Stand-in for the Google Maps renderer: keeps markers, camera, settings and listeners, draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** True consumes the tap; false lets the map show the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to ask getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    /** The one marker whose info window is open, or null. */
    private Marker shownMarker;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker(options.getPosition(), options.getIcon());
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        shownMarker = null;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Moves the camera; the camera-change listener hears of it once the move has ended, and not
     * before the map view is first laid out (a view's posts wait for that).
     */
    public void animateCamera(CameraUpdate update) {
        final CameraPosition moved = new CameraPosition(update.target, update.zoom);
        // The camera jumps to the target at once, so getCameraPosition gives the target straight
        // away, where the library moves the camera there over time.
        camera = moved;
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                }
            }
        };
        View view = fragment.getView();
        if (view != null) {
            view.post(notify);
        } else {
            handler.post(notify);
        }
    }

    /**
     * Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level. The
     * region is the map view's size around the camera target, or the screen's while the view is
     * not laid out.
     */
    public Projection getProjection() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double width = metrics.widthPixels;
        double height = metrics.heightPixels;
        View view = fragment.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        double world = 256 * Math.pow(2, camera.zoom) * metrics.density;
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(camera.target.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double west = -180;
        double east = 180;
        if (width < world) {
            west = (x - width / 2) / world * 360 - 180;
            east = (x + width / 2) / world * 360 - 180;
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(latitude(y + height / 2, world), west),
                new LatLng(latitude(y - height / 2, world), east));
        return new Projection(new VisibleRegion(bounds));
    }

    private static double latitude(double y, double world) {
        y = Math.max(0, Math.min(world, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    /** Stand-in only, for tests: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Stand-in only, for tests: the user taps a marker that is on the map. */
    public void performMarkerClick(Marker marker) {
        // Here a tap that the listener does not consume only opens the info window, where the
        // library also moves the camera to center the marker.
        if (markers.contains(marker)
                && (markerClickListener == null || !markerClickListener.onMarkerClick(marker))) {
            marker.showInfoWindow();
        }
    }

    /** Stand-in only, for tests: the user taps a marker's info window, if it is open. */
    public void performInfoWindowClick(Marker marker) {
        if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private class MapMarker extends Marker {
        private final LatLng position;
        private final BitmapDescriptor icon;

        MapMarker(LatLng position, BitmapDescriptor icon) {
            this.position = position;
            this.icon = icon;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public void remove() {
            markers.remove(this);
            hideInfoWindow();
        }

        @Override
        public void showInfoWindow() {
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(this);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(this);
                }
            }
            if (window != null) {
                shownMarker = this;
            }
        }

        @Override
        public void hideInfoWindow() {
            if (shownMarker == this) {
                shownMarker = null;
            }
        }

        @Override
        public boolean isInfoWindowShown() {
            return shownMarker == this;
        }
    }
}
