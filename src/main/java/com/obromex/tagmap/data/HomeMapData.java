/*
 * Keeps the home screen's Google Map filled with pins for nearby contacts and sponsors, and
 * answers camera moves, marker taps and info window taps. refreshData filters and sorts a fresh
 * list into mUserList, then addMarkers clears the map and draws pins. onCameraChange either asks
 * the activity to fetch again or redraws only the cached users inside the visible bounds, handing
 * the same subset to the activity's list. mMarkerHashMap ties each drawn marker to its bean and is
 * read by the info window adapter and both click handlers. Picture pins come from
 * BitmapWorkerTask, which shares an LRU bitmap cache keyed by URL and checks mClearCount.
 */
package com.obromex.tagmap.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obromex.tagmap.activity.BuyPinActivity;
import com.obromex.tagmap.activity.HomeMapActivity;
import com.obromex.tagmap.activity.ProfileViewActivity;
import com.obromex.tagmap.activity.SponserViewActivity;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.DateUtility;
import com.obromex.tagmap.utils.MapUtility;
import com.obromex.tagmap.utils.StringUtility;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import tagmap.me.R;
import tagmap.me.TagMapApp;

/**
 * Serves as camera, marker-click and info-window-click listener, but it is registered as these
 * only when initMapUI obtains a non-null map.
 */
public class HomeMapData implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {

    /**
     * Null when the fragment gives no map; refreshData, setCenterLocation, addMarkers,
     * showVisibleRegionData and onCameraChange do nothing in that case.
     */
    public GoogleMap googleMap;
    /**
     * The owning activity, used for view lookups, starting activities, the analytics tracker and
     * calling back getAllNearUsers and mHomeListData.
     */
    private HomeMapActivity mContext;
    /**
     * Keys are full image URLs and sizes are counted in kilobytes, so one download serves every
     * later pin showing that picture.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Filtered and sorted copy of the last list given to refreshData; showVisibleRegionData cuts
     * it down to the visible bounds without refetching.
     */
    private ArrayList<MapContactBean> mUserList = new ArrayList<MapContactBean>();
    /**
     * Maps each marker on the map to its bean; a marker missing from it gets no custom info
     * window, and taps on it are ignored.
     */
    private HashMap<Marker, MapContactBean> mMarkerHashMap = new HashMap<Marker, MapContactBean>();
    /** Counts the clears in addMarkers; a picture task started before the last one is stale. */
    private int mClearCount = 0;
    /**
     * Set on every camera change; while it is still null, showVisibleRegionData finds no entries
     * and draws an empty map.
     */
    private LatLngBounds mVisibleRegion = null;
    /**
     * Map center at the last fetch, compared with the new center in onCameraChange to measure how
     * far the view has moved.
     */
    public Location lastLocation = new Location("lastLocation");
    /**
     * Visible radius from the last fetch, in whatever unit MapUtility.findDistance returns; a
     * change of this radius triggers a new fetch.
     */
    public int mRedoSearchDistance = 100;
    /**
     * Zoom used when setCenterLocation animates the camera, kept equal to the whole part of the
     * last camera zoom.
     */
    private int mZoomLevelCurrent = 8;
    private ImageButton imageButtonBuyPin;
    /**
     * Passed to startActivityForResult when BuyPinActivity is opened.
     */
    public static final int REQUEST_CODE_PREMIUM_PIN = 1000;

    /**
     * The activity's layout must already hold the buy-pin button and the map fragment, since
     * initMapUI looks both up right away.
     */
    public HomeMapData(HomeMapActivity nContext) {
        mContext = nContext;

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Once the summed sizes pass cacheSize, the least recently used bitmaps are dropped.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // A 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39 KB after integer
            // division.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size is measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
        // Done last so the map and button are wired only after the cache exists for any task they
        // start.
        initMapUI();
    }

    /**
     * Looks up the buy-pin button, fetches the map once, switches off its location button, zoom
     * buttons and rotation, registers this object's listeners, and reloads the last stored
     * location.
     */
    private void initMapUI() {

        imageButtonBuyPin = (ImageButton) mContext
                .findViewById(R.id.map_imageButtonBuyPin);

        // Keeps an existing map, so repeated calls do not rebind the listeners to a new instance.
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) mContext
                    .getSupportFragmentManager().findFragmentById(
                            R.id.map_view)).getMap();

            // check if map is created successfully or not
            if (googleMap != null) {
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                // google map zoom change call back
                googleMap.setOnCameraChangeListener(this);

                // google map infoview click call back
                googleMap.setOnInfoWindowClickListener(this);

                // google map marker click listener to remove default google
                // marker behavior.
                googleMap.setOnMarkerClickListener(this);
            }
        }

        // While a premium pin is still valid, a tap only reports the time left; otherwise it logs
        // the tap and opens the purchase screen for a result.
        imageButtonBuyPin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPremiumPinValid()) {
                    checkPurchaseTime();
                } else {
                    mContext.tracker.sendEvent("ui_action", "BuyPin_Clicked",
                            "BuyPin", 5L);
                    Intent intent = new Intent(mContext, BuyPinActivity.class);
                    mContext.startActivityForResult(intent,
                            REQUEST_CODE_PREMIUM_PIN);
                }

            }
        });
        // Replaces the placeholder location with the stored one, giving onCameraChange its first
        // reference point for distance travelled.
        lastLocation = TagMapApp.tmUserPreferences.getLocation();
    }

    /**
     * to sort the received mapcontacts items by pin order.
     * 
     * @param userList
     */
    private void sortData(ArrayList<MapContactBean> userList) {
        // A null list leaves mUserList as it was, while an empty list clears it.
        if (userList != null) {
            mUserList.clear();
            for (int i = 0; i < userList.size(); i++) {
                // Keeps only entries whose visibility status is 1 and all sponsors, whatever their
                // status.
                if (userList.get(i).getVisibilityStatus() == 1 || userList.get(i).isSponser()) {
                    mUserList.add(userList.get(i));
                }
            }
            // The order is by pin id string, so "10" comes before "2".
            Collections.sort(mUserList, new CustomComparator());// sorting data by "PIN" ORDER
        }

    }
    /**
     * With a valid premium pin it hides the blue location dot and draws the user's own picture pin
     * instead; otherwise it shows the dot. Only when isAnimate is true does it move the camera, to
     * the sponsor named in the launching intent or else to the stored location, at the current
     * zoom.
     */
    public void setCenterLocation(Boolean isAnimate){
        if (googleMap != null) {
            if (isPremiumPinValid()) {
                googleMap.setMyLocationEnabled(false);
                MapContactBean myBean = new MapContactBean();
                // Only the first of the comma-separated image names is used for the own pin.
                String[] picNames = TagMapApp.tmUserPreferences.getIMAGEURL()
                        .split(",");
                myBean.setImageURL(picNames[0]);
                myBean.setGender(TagMapApp.tmUserPreferences.getGENDER());
                myBean.setLat(TagMapApp.tmUserPreferences.getLocation()
                        .getLatitude());
                myBean.setLng(TagMapApp.tmUserPreferences.getLocation()
                        .getLongitude());
                myBean.setPinId("1");
                myBean.setSponser(false);
                // Started with isMyPin true, so this pin never enters mMarkerHashMap and a tap on
                // it opens nothing.
                new BitmapWorkerTask(myBean, true)
                        .execute("http://media.example/user_images/"
                                + myBean.getImageURL());
            } else {
                googleMap.setMyLocationEnabled(true);
            }
            
            if (isAnimate) {
                // A sponsor passed in the launching intent gets a blue pin outside mMarkerHashMap;
                // the next clear in addMarkers removes it.
                if (mContext.getIntent().hasExtra("sponsor")) {
                    Double lat = mContext.getIntent().getExtras()
                            .getDouble("sponsor_lat");
                    Double lng = mContext.getIntent().getExtras()
                            .getDouble("sponsor_lng");

                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.pin_blue)));

                    googleMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(lat, lng),
                                    mZoomLevelCurrent));
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(TagMapApp.tmUserPreferences.getLocation()
                                    .getLatitude(),
                                    TagMapApp.tmUserPreferences.getLocation()
                                            .getLongitude()), mZoomLevelCurrent));
                }
            }
        }
        
    }
    /**
     * to refresh map list data.
     * 
     * @param userList
     */
    public void refreshData(ArrayList<MapContactBean> userList) {
        if (googleMap != null) {
            sortData(userList);
            addMarkers(mUserList);
            // A new adapter is set on each refresh; it inflates its own window view.
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(mContext));
            setCenterLocation(false);
        }
    }

    /**
     * Redraws only the cached users inside the current bounds and sends the same subset to the
     * home list. Sponsors are tested at their sponsor coordinates, the others at their own.
     */
    private void showVisibleRegionData() {
        if (googleMap != null) {
            ArrayList<MapContactBean> visibleUserList = new ArrayList<MapContactBean>();
            for (int i = 0; i < mUserList.size(); i++) {
                MapContactBean item = mUserList.get(i);
                if (mVisibleRegion != null) {
                    if (mVisibleRegion.contains(item.isSponser() ? new LatLng(item.getSponserLat(),
                            item.getSponserLng()) : new LatLng(item.getLat(), item.getLng()))) {
                        visibleUserList.add(item);
                    }
                }
            }
            addMarkers(visibleUserList);
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(mContext));
            mContext.mHomeListData.refreshData(visibleUserList);
            // Redraws the own pin that addMarkers just cleared, leaving the camera where the user
            // moved it.
            setCenterLocation(false);
        }
    }

    /**
     * Returns true only when the stored premium expiry converts to a Calendar that lies after the
     * current time; any other case gives false.
     */
    private boolean isPremiumPinValid() {
        boolean isValid = false;
        String expiryDate = TagMapApp.tmSyncDateTimePreferences
                .getPremiumDateTime();
        if (expiryDate != "0") {
            Calendar expiryTime = DateUtility.convertStringIntoCalender(TagMapApp.tmSyncDateTimePreferences
                    .getPremiumDateTime());
            if (expiryTime != null) {
                Calendar nowTime = Calendar.getInstance();
                nowTime.setTimeInMillis(System.currentTimeMillis());
                if(nowTime.before(expiryTime)) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Reached only after isPremiumPinValid returned true, so the expiry parses and lies in the
     * future. Whole units are shown, truncated: 150 minutes left is 9,000,000 ms, giving dhours 2
     * and "after 2 hour"; 45 minutes left gives dhours 0, so the minute message with 45 is used.
     */
    private void checkPurchaseTime() {
        Calendar expiryTime = DateUtility.convertStringIntoCalender(TagMapApp.tmSyncDateTimePreferences
                .getPremiumDateTime());
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTimeInMillis(System.currentTimeMillis());
        long milsecs1 = nowTime.getTimeInMillis();
        long milsecs2 = expiryTime.getTimeInMillis();
        long diff = milsecs2 - milsecs1;
        long dminutes = diff / (60 * 1000);
        long dhours =diff / (60 * 60 * 1000);
        
        if (dhours >  0) {
            TMCommonUtility.showToast(mContext, "Premium pin is already purchased.\nYou can buy premium pin after "+dhours+" hour.");
        } else {
            TMCommonUtility.showToast(mContext, "Premium pin is already purchased.\nYou can buy premium pin after "+dminutes+" minute.");   
        }
    }

    /**
     * Supplies the whole info window for markers found in mMarkerHashMap. One view is inflated per
     * adapter and filled again for each marker shown.
     */
    private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater mInflater;
        private View mWindow;

        public MapInfoWindowAdapter(Activity nContext) {
            mInflater = (LayoutInflater) nContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mWindow = mInflater.inflate(R.layout.layout_map_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null sends the map on to getInfoContents, which also returns null, so
            // markers outside the map get the map's default window.
            View retVal = null;
            if (mMarkerHashMap.containsKey(marker)) {
                renderUser(mWindow, marker);
                retVal = mWindow;
            }

            return retVal;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * Sponsors hide the chat row and show their sponsor image; other users show the chat row
         * and the first of their image names, with a default picture for the placeholder and on
         * error that follows MapUtility.isFemale.
         */
        private void renderUser(View view, Marker marker) {
            LinearLayout chatLayout = (LinearLayout) view
                    .findViewById(R.id.map_info_window_ChatLayout);
            SquaredImageView userImage = (SquaredImageView) view
                    .findViewById(R.id.map_info_window_imageViewPic);
            if (mMarkerHashMap.containsKey(marker)) {
                MapContactBean mapContactBean = mMarkerHashMap.get(marker);
                if (mapContactBean.isSponser()) {
                    chatLayout.setVisibility(View.INVISIBLE);
                    // set sponser image
                    Picasso.with(mContext)
                            .load("http://media.example/sponsor_images/"
                                    + mapContactBean.getSponserImageUrl())
                            .placeholder(
                                    R.drawable.profile_pic_default_male_noborder)
                            .error(R.drawable.profile_pic_default_male_noborder)
                            .into(userImage);
                } else {
                    chatLayout.setVisibility(View.VISIBLE);
                    if (MapUtility.isFemale(mapContactBean.getGender())) {
                        Picasso.with(mContext)
                                .load("http://media.example/user_images/"
                                        + mapContactBean.getImageURL().split(
                                                ",")[0])
                                .placeholder(
                                        R.drawable.profile_pic_default_female_noborder)
                                .error(R.drawable.profile_pic_default_female_noborder)
                                .into(userImage);
                    } else {
                        Picasso.with(mContext)
                                .load("http://media.example/user_images/"
                                        + mapContactBean.getImageURL().split(
                                                ",")[0])
                                .placeholder(
                                        R.drawable.profile_pic_default_male_noborder)
                                .error(R.drawable.profile_pic_default_male_noborder)
                                .into(userImage);
                    }
                }
            } else {
                // Without a bean the window falls back to the chat row hidden and the default male
                // picture.
                chatLayout.setVisibility(View.INVISIBLE);
                userImage
                        .setImageResource(R.drawable.profile_pic_default_male_noborder);
            }

        }

    }

    /**
     * onInfoWindowClick.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (mMarkerHashMap.containsKey(marker)) {

            MapContactBean mapContactBean = mMarkerHashMap.get(marker);
            if (mapContactBean.isSponser()) {
                Intent intent = new Intent(mContext, SponserViewActivity.class);
                intent.putExtra("sponserDetail", mapContactBean);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, ProfileViewActivity.class);
                intent.putExtra("profileId", mapContactBean.getProfileId());
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        if (mMarkerHashMap.containsKey(marker)) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
        }
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (googleMap != null) {
            LatLng latLngCenter = googleMap.getCameraPosition().target;
            mVisibleRegion = googleMap.getProjection().getVisibleRegion().latLngBounds;
            LatLng latLngEdge = mVisibleRegion.northeast;

            Location centerLocation = new Location("centerLocation");
            // Coordinates are narrowed to float before they are stored.
            centerLocation.setLatitude((float) latLngCenter.latitude);
            centerLocation.setLongitude((float) latLngCenter.longitude);

            Location edgeLocation = new Location("edgeLocation");
            edgeLocation.setLatitude((float) latLngEdge.latitude);
            edgeLocation.setLongitude((float) latLngEdge.longitude);
            // Truncated, so a zoom of 12.7 is kept as 12.
            mZoomLevelCurrent = (int) (cameraPosition.zoom);

            int visibleScreenRadius = MapUtility.findDistance(centerLocation, edgeLocation);
            int traveledDistance = MapUtility.findDistance(centerLocation, lastLocation);
            
            // Any difference, even of one unit, counts as a new radius.
            if (visibleScreenRadius != mRedoSearchDistance) {
                // The fetch center and radius are updated before the fetch, so the next camera
                // change is measured from this point.
                lastLocation.setLatitude((float) latLngCenter.latitude);
                lastLocation.setLongitude((float) latLngCenter.longitude);
                mRedoSearchDistance = visibleScreenRadius;
                mContext.getAllNearUsers();
            } else if (traveledDistance*3 > mRedoSearchDistance) {
                lastLocation.setLatitude((float) latLngCenter.latitude);
                lastLocation.setLongitude((float) latLngCenter.longitude);
                mRedoSearchDistance = visibleScreenRadius;
                mContext.getAllNearUsers();
            } else {
                showVisibleRegionData();
            }
        }
    }

    /**
     * Clears the map and mMarkerHashMap, and bumps mClearCount so that tasks already running drop
     * their results. With ten entries or fewer, each gets a BitmapWorkerTask: a plain pin now, a
     * picture pin later. With more, each gets a plain pin registered at once. For example, 11
     * entries give 11 plain pins and no downloads.
     */
    private void addMarkers(ArrayList<MapContactBean> mapDisplayList) {
        Marker marker;
        if (googleMap != null) {
            // This also removes the own pin and any sponsor pin from the intent; callers redraw
            // the own pin through setCenterLocation(false).
            googleMap.clear();
            mMarkerHashMap.clear();
            mClearCount++;
            
            int listSize = mapDisplayList.size();
            // few markers get their picture loaded, many get plain pins
            if (listSize <= 10) {

                for (int position = 0; position < listSize; position++) {
                    if (mapDisplayList.get(position).isSponser()) {
                        if (StringUtility.isNotNullOrEmpty(mapDisplayList
                                .get(position).getSponserImageUrl())) {
                            new BitmapWorkerTask(mapDisplayList.get(position))
                                    .execute("http://media.example/sponsor_images/"
                                            + mapDisplayList.get(position)
                                                    .getSponserImageUrl());
                        } else {
                            // An empty URL makes doInBackground skip the download and return null,
                            // so the picture step still runs, with no bitmap.
                            new BitmapWorkerTask(mapDisplayList.get(position))
                                    .execute("");
                        }
                    } else {
                        if (StringUtility.isNotNullOrEmpty(mapDisplayList
                                .get(position).getImageURL())) {
                            new BitmapWorkerTask(mapDisplayList.get(position))
                                    .execute("http://media.example/user_images/"
                                            + mapDisplayList.get(position)
                                                    .getImageURL().split(",")[0]);
                        } else {
                            new BitmapWorkerTask(mapDisplayList.get(position))
                                    .execute("");
                        }
                    }
                }
            } else {
                for (int position = 0; position < listSize; position++) {
                    if (mapDisplayList.get(position).isSponser()) {
                        // getFinalMapPin picks the drawable from the bean, for sponsors and users
                        // alike.
                        marker = googleMap
                                .addMarker(new MarkerOptions().position(
                                        new LatLng(mapDisplayList.get(position).getSponserLat(), 
                                                mapDisplayList.get(position).getSponserLng()))
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(MapUtility
                                                        .getFinalMapPin(mapDisplayList.get(position)))));
                    } else {
                        marker = googleMap
                                .addMarker(new MarkerOptions().position(
                                        new LatLng(mapDisplayList.get(position).getLat(),
                                                mapDisplayList.get(position).getLng()))
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(MapUtility
                                                        .getFinalMapPin(mapDisplayList.get(position)))));
                        
                    }
                    mMarkerHashMap.put(marker, mapDisplayList.get(position));
                } 
            }
        }

    }

    /**
     * onPreExecute, on the UI thread, drops a plain pin at once. doInBackground fetches the
     * picture, and onPostExecute swaps the pin for one drawn with it, unless addMarkers cleared
     * the map in between. Pins built for the user's own marker never enter mMarkerHashMap.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * inPurgeable is set on these options in doInBackground before any decode.
         */
        BitmapFactory.Options op = new BitmapFactory.Options();
        boolean mIsMyPin = false;
        MapContactBean mMapContactBean;
        Marker marker;
        /**
         * A field initializer, so the count is captured when the task is constructed; tasks built
         * right after a clear in addMarkers match it until the next clear.
         */
        int mClearCountAtStart = mClearCount;

        public BitmapWorkerTask(MapContactBean mapContactBean) {
            this.mMapContactBean = mapContactBean;
        }

        public BitmapWorkerTask(MapContactBean mapContactBean, boolean isMyPin) {
            this.mMapContactBean = mapContactBean;
            mIsMyPin = isMyPin;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mMapContactBean.isSponser()) {
                marker = googleMap
                        .addMarker(new MarkerOptions().position(
                                new LatLng(mMapContactBean.getSponserLat(),
                                        mMapContactBean.getSponserLng()))
                                .icon(BitmapDescriptorFactory
                                        .fromResource(MapUtility
                                                .getFinalMapPin(mMapContactBean))));
            } else {
                marker = googleMap
                        .addMarker(new MarkerOptions().position(
                                new LatLng(mMapContactBean.getLat(),
                                        mMapContactBean.getLng()))
                                .icon(BitmapDescriptorFactory
                                        .fromResource(MapUtility
                                                .getFinalMapPin(mMapContactBean))));
            }
            if (!mIsMyPin) {
                mMarkerHashMap.put(marker, mMapContactBean);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            URL url = null;
            Bitmap bitmap = null;

            op.inPurgeable = true;

            if (StringUtility.isNotNullOrEmpty(params[0])) {
                // memory cache: skip loading an image that is already cached
                if (mMemoryCache.get(params[0]) != null) {
                    bitmap = mMemoryCache.get(params[0]);
                } else {
                    try {
                        url = new URL(params[0]);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is, null, op);
                        is.close();
                        conn.disconnect();

                        if (bitmap != null) {
                            // Only decoded bitmaps are cached, so a failed URL is tried again by
                            // the next task.
                            mMemoryCache.put(params[0], bitmap);
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The map was cleared since this task began, taking its pin; placing one now would
            // bring back a pin of an earlier answer or view.
            if (mClearCountAtStart != mClearCount) {
                return;
            }

            if (!mIsMyPin) {
                // The old marker is removed from mMarkerHashMap before it leaves the map, so the
                // map of markers never holds a removed marker.
                mMarkerHashMap.remove(marker);
            }
            marker.remove();
            if (mMapContactBean.isSponser()) {
                marker = googleMap
                        .addMarker(new MarkerOptions().position(
                                new LatLng(mMapContactBean.getSponserLat(),
                                        mMapContactBean.getSponserLng()))
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(MapUtility
                                                .getBitmapFromImage(
                                                        result,
                                                        mContext,
                                                        MapUtility.getFinalMapPin(mMapContactBean)))));
            } else {
                marker = googleMap
                        .addMarker(new MarkerOptions().position(
                                new LatLng(mMapContactBean.getLat(),
                                        mMapContactBean.getLng()))
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(MapUtility
                                                .getBitmapFromImage(
                                                        result,
                                                        mContext,
                                                        MapUtility.getFinalMapPin(mMapContactBean)))));
            }

            if (!mIsMyPin) {
                // Registers the new marker so info windows and taps reach its bean.
                mMarkerHashMap.put(marker, mMapContactBean);
            }
        }
    }

    /**
     * Orders beans by plain string comparison of pin ids, as used by sortData.
     */
    private class CustomComparator implements Comparator<MapContactBean> {
        @Override
        public int compare(MapContactBean first, MapContactBean second) {
            return first.getPinId().compareTo(second.getPinId());
        }
    }
}
