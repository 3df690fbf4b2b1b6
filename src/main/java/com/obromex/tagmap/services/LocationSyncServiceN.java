/*
 * Listens for device location while started, saves each accepted fix to the user preferences and,
 * for registered users whose visibility is on, posts it to the web service on a background task.
 * Fixes reach CurrentLocationListner from the provider chosen in onCreate and from the last known
 * location pushed in onStartCommand. A BROADCAST_INTENT_VISIBILITY broadcast triggers the same
 * post without a new fix. Both paths share lastLocationUpdateTime and the saved preference
 * location, and onDestroy unregisters the receiver and removes the listener.
 */
package com.obromex.tagmap.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.utils.TMCommonUtility;

import tagmap.me.TagMapApp;

/**
 * Service to update user location on web servers when location changed.
 */
public class LocationSyncServiceN extends Service {

    static String TAG = "LocationSyncService";

    /**
     * AsyncTaskUpdateUserLocation posts only when its process name matches this value, ignoring
     * case.
     */
    private final String REGISTERED_USER_UPDATE_LOCATION_PROCESS = "get_near_user_location";

    /**
     * A broadcast with this action makes visibilityReceiver resend the saved location for a
     * registered user.
     */
    public static final String BROADCAST_INTENT_VISIBILITY = "com.obromex.tagmap.BROADCAST_INTENT_VISIBILITY";


    // Current best location estimate
    private Location currentLocation = new Location("currentLocation");


    private LocationManager locationManager;
    private CurrentLocationListner currentLocationListner;

    /**
     * Passed to requestLocationUpdates as the minimum gap between provider updates: 300,000 ms (5
     * minutes) and 5 meters.
     */
    private int minTimeInterval = 1000 * 60 * 5;
    private int minDistanceInterval = 5;//5 meters

    /**
     * Epoch millis of the last accepted fix. Zero means none yet, so the first fix always passes
     * the one-minute check in the listener.
     */
    private long lastLocationUpdateTime = 0l;


    @Override
    public IBinder onBind(Intent intent) {
        // not supporting binding
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TMCommonUtility.printStatement(TAG, "onCreate = Start");

        IntentFilter visibility = new IntentFilter();
        visibility.addAction(BROADCAST_INTENT_VISIBILITY);
        // Registered before the location setup, so the receiver exists even if that setup throws.
        // onDestroy unregisters it.
        registerReceiver(visibilityReceiver, visibility);

        lastLocationUpdateTime = 0l;

        try {
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            Criteria myCriteria = new Criteria();
            // Empty Criteria with enabledOnly true picks the best enabled provider. Null means
            // none is enabled, and then no updates are requested.
            String locationProvider = locationManager.getBestProvider(myCriteria, true);
            // Created whether or not a provider exists, so onStartCommand can still feed it the
            // last known location.
            currentLocationListner = new CurrentLocationListner();
            if (locationProvider != null) {
                locationManager.requestLocationUpdates(locationProvider, minTimeInterval, minDistanceInterval, currentLocationListner);
            }
        } catch (Exception ex) {
            TMCommonUtility.printStatement(TAG, "No location updates: " + ex);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Push the last known location through the listener right away
        Location location = TMCommonUtility.getLastKnownLocation(this);
        if (location != null)
            currentLocationListner.onLocationChanged(location);

        // START_STICKY asks the system to recreate the service after it is killed, so tracking
        // resumes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TMCommonUtility.printStatement(TAG, "onDestroy = Stop");
        unregisterReceiver(visibilityReceiver);
        if (locationManager != null) {
            // remove location updates so that it doesn't keep running down the battery
            locationManager.removeUpdates(currentLocationListner);
            locationManager = null;
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Stopping lets the system call onDestroy once, which releases the receiver and updates.
        stopSelf();
    }


    //Sync AsyncTask
    private class AsyncTaskUpdateUserLocation extends AsyncTask<Void, Void, Void> {

        String ProcessName;

        public AsyncTaskUpdateUserLocation(String ProcessName) {
            this.ProcessName = ProcessName;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Posts only for this process name and while the visibility preference is on. The
            // coordinates are read back from the preference location saved by the listener, not
            // passed in.
            if (ProcessName.equalsIgnoreCase(REGISTERED_USER_UPDATE_LOCATION_PROCESS) && TagMapApp.tmUserPreferences.getVISIBILITY()) {
                TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Location.functionUserUpdateLocationData, URLNameValuePairBuilder.Location.setUserUpdateLocationDataParameter(TagMapApp.tmUserPreferences.getUserID(), TagMapApp.tmUserPreferences.getLocation().getLatitude(), TagMapApp.tmUserPreferences.getLocation().getLongitude()));
            }
            return null;
        }
    }

    private class CurrentLocationListner implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                // Whole minutes since the last accepted fix, because integer division drops the
                // remainder: 59 seconds gives 0 and the fix is ignored, while 61 seconds gives 1
                // and it is accepted.
                long timeDelta = System.currentTimeMillis() - lastLocationUpdateTime;
                timeDelta = timeDelta / (1000 * 60);
                if (timeDelta >= 1) {


                    lastLocationUpdateTime = System.currentTimeMillis();
                    currentLocation.set(location);

                    // Saved before the task starts because AsyncTaskUpdateUserLocation reads the
                    // coordinates from preferences.
                    TagMapApp.tmUserPreferences.setLocation(location);

                    if (TMCommonUtility.isRegisteredUser()) {
                        new AsyncTaskUpdateUserLocation(REGISTERED_USER_UPDATE_LOCATION_PROCESS).execute();
                    }

                }
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    public BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            // No new fix is taken here. The task resends the last location saved in preferences
            // and still applies the visibility check.
            if (TMCommonUtility.isRegisteredUser()) {
                new AsyncTaskUpdateUserLocation(REGISTERED_USER_UPDATE_LOCATION_PROCESS).execute();
            }
        }
    };


}
