/*
 * Tests how HomeMapData turns fetched nearby entries into map markers and how the camera decides
 * to fetch again. Some tests drive a started HomeMapActivity by moving its camera. Others hand
 * HomeMapData and the activity's list data ready-made beans or JSON answers directly. settle, run
 * after each change, lets background loading and listeners finish before markers and list items
 * are read.
 */
package com.obromex.tagmap.data;

import static com.obromex.tagmap.activity.HomeMapActivityTest.listed;
import static com.obromex.tagmap.activity.HomeMapActivityTest.map;
import static com.obromex.tagmap.activity.HomeMapActivityTest.markerAt;
import static com.obromex.tagmap.activity.HomeMapActivityTest.newPlace;
import static com.obromex.tagmap.activity.HomeMapActivityTest.settle;
import static com.obromex.tagmap.activity.HomeMapActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.activity.HomeMapActivity;
import com.obromex.tagmap.activity.HomeMapActivityTest;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.parser.MapDataParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class HomeMapDataTest extends DeviceTestBase {

	@Before
	public void countTasks() {
		HomeMapActivityTest.countAppTasks();
	}

	@Test
	public void cameraFetchesAgainOnZoomOrALongMoveAndOnlyFiltersOnASmallOne() throws Exception {
		signInNewUser("Mover", 'm', 30, "Music");
		double[] p = newPlace();
		registerOtherUser("Here", 'f', 25, uniqueEmail(), "Music", p[0], p[1]);
		HomeMapActivity activity = start(new Intent());
		GoogleMap map = map(activity);
		// The map starts centred on the first user's place, so the half extents are measured from
		// p to the visible north-east corner.
		LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
		double halfWidth = view.northeast.longitude - p[1], halfHeight = view.northeast.latitude - p[0];
		// Within the radius (centre to corner) but north of the visible region.
		double north = p[0] + 1.1 * halfHeight;
		registerOtherUser("North", 'f', 25, uniqueEmail(), "Music", north, p[1]);
		// Fetches again by hand so the north user, registered after start, is included.
		activity.getAllNearUsers();
		settle();
		assertNotNull(markerAt(map, north, p[1]));
		// Registered after the last fetch, so it can only appear once a later move fetches again.
		registerOtherUser("Later", 'f', 25, uniqueEmail(), "Music", p[0] + 0.001, p[1]);

		// A move of a tenth of the half width only filters what was fetched to the visible region.
		move(map, p[0], p[1] + 0.1 * halfWidth, 8);
		assertNotNull(markerAt(map, p[0], p[1]));
		assertNull(markerAt(map, north, p[1]));
		assertNull(markerAt(map, p[0] + 0.001, p[1]));
		// Only the first user stays listed: the north one is outside the new visible region, and
		// the later one was never fetched.
		assertEquals(1, listed(activity).getCount());

		// Moving 0.9 of the half width from where it last fetched is beyond a third of the radius.
		move(map, p[0], p[1] + 0.9 * halfWidth, 8);
		// The later user now appears, which shows that this move fetched again.
		assertNotNull(markerAt(map, p[0] + 0.001, p[1]));

		// A zoom, even where it last fetched, fetches again.
		double east = p[1] + 0.9 * halfWidth;
		registerOtherUser("Latest", 'f', 25, uniqueEmail(), "Music", p[0], east);
		// The zoom goes from 8 to 9 at the spot of the last fetch.
		move(map, p[0], east, 9);
		assertNotNull(markerAt(map, p[0], east));
	}

	@Test
	public void aSmallPanKeepsTheSponsorsOnTheMapAndInTheList() throws Exception {
		signInNewUser("Panner", 'm', 30, "Music");
		HomeMapActivity activity = start(new Intent());
		GoogleMap map = map(activity);
		assertNotNull(markerAt(map, -15.9402, -5.7168));

		// About 50 m east at the same zoom: too small to search again, so only filtered.
		LatLng centre = map.getCameraPosition().target;
		// 0.0005 degrees of longitude, about 50 m near the equator.
		move(map, centre.latitude, centre.longitude + 0.0005, 8);
		assertNotNull(markerAt(map, -15.9402, -5.7168));
		boolean sponsorListed = false;
		for (int i = 0; i < listed(activity).getCount(); i++) {
			// ORs over every list item, so one sponsor anywhere in the list passes.
			sponsorListed |= ((MapContactBean) listed(activity).getItemAtPosition(i)).isSponser();
		}
		assertTrue(sponsorListed);
	}

	@Test
	public void onlyVisibleUsersAndSponsorsArePinnedInPinOrderAndTheListShowsTheNewestFirst() throws Exception {
		signInNewUser("Sorter", 'm', 30, "Music");
		double[] p = newPlace();
		HomeMapActivity activity = start(new Intent());
		// All four beans come from user, except the sponsor built by hand. Visibility 0 keeps the
		// second one off the map while it stays in the list.
		MapContactBean premium = user(1, p[0], 1, "1", "2024-01-01 10:00:00");
		MapContactBean hidden = user(2, p[0] + 0.001, 0, "", "2024-01-03 10:00:00");
		MapContactBean sponsor = new MapContactBean();
		sponsor.setSponser(true);
		sponsor.setSponserLat(p[0] + 0.002);
		sponsor.setSponserLng(p[1]);
		sponsor.setDateTime("2024-01-02 10:00:00");
		MapContactBean plain = user(3, p[0] + 0.003, 1, "", "2024-01-04 10:00:00");
		ArrayList<MapContactBean> fetched = new ArrayList<MapContactBean>(Arrays.asList(premium, hidden, sponsor, plain));

		// The map and the list are refreshed separately with the same entries: markers come from
		// HomeMapData, list rows from mHomeListData.
		new HomeMapData(activity).refreshData(fetched);
		activity.mHomeListData.refreshData(fetched);
		settle();
		List<Marker> markers = map(activity).getMarkers();
		// Four entries give three markers, because the hidden user is left out.
		assertEquals(3, markers.size());
		assertEquals(p[0] + 0.002, markers.get(0).getPosition().latitude, 1e-9); // sponsor, no pin id
		assertEquals(p[0] + 0.003, markers.get(1).getPosition().latitude, 1e-9); // no pin id
		assertEquals(p[0], markers.get(2).getPosition().latitude, 1e-9); // premium pin on top
		// The list holds all four, ordered by their DateTime strings with the latest first,
		// regardless of visibility, sponsor or pin.
		assertEquals(Arrays.asList(plain, hidden, sponsor, premium), Arrays.asList(listed(activity).getItemAtPosition(0),
				listed(activity).getItemAtPosition(1), listed(activity).getItemAtPosition(2), listed(activity).getItemAtPosition(3)));
	}

	@Test
	public void onlyTheLatestAnswersWholeEntriesArePinned() throws Exception {
		signInNewUser("Refresher", 'm', 30, "Music");
		double[] p = newPlace();
		HomeMapActivity activity = start(new Intent());
		HomeMapData data = new HomeMapData(activity);
		// This entry lacks the FriendCount field that every other entry carries.
		JSONObject lacking = nearby(1, p[0] + 0.001, p[1]);
		lacking.remove("FriendCount");
		data.refreshData(MapDataParser.getParsedMapResult(answer(nearby(2, p[0], p[1]), lacking), false));
		// A second answer before the first one's pictures are in.
		data.refreshData(MapDataParser.getParsedMapResult(answer(nearby(3, p[0] + 0.002, p[1])), false));
		settle();
		// Only the second answer's single entry is pinned; neither entry of the first answer ever
		// shows.
		assertEquals(1, map(activity).getMarkers().size());
		assertNotNull(markerAt(map(activity), p[0] + 0.002, p[1]));
	}

	@Test
	public void thePictureCacheCountsKilobytes() throws Exception {
		// Reflection reaches the private cache field.
		Field field = HomeMapData.class.getDeclaredField("mMemoryCache");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		LruCache<String, Bitmap> cache = (LruCache<String, Bitmap>) field.get(new HomeMapData(start(new Intent())));
		cache.put("picture", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		// A 64 by 64 ARGB_8888 bitmap takes 64 × 64 × 4 = 16384 bytes, or 16 KB. A size of 16
		// shows the cache measures entries in kilobytes.
		assertEquals(16, cache.size());
	}

	private static JSONObject nearby(int id, double lat, double lng) throws Exception {
		// Builds one nearby-user entry with visibility 1, zero friends and empty DateTime,
		// ImageUrl and tags.
		return new JSONObject().put("UserId", id).put("Lat", lat).put("Long", lng).put("Visibility", 1).put("DateTime", "")
				.put("Name", "near").put("ImageUrl", "").put("tags", "").put("FriendCount", 0);
	}

	private static String answer(JSONObject... users) throws Exception {
		// Wraps the entries in a successful answer with an empty Sponsors array, so no sponsor
		// pins join the result.
		return new JSONObject().put("success", "1").put("Users", new JSONArray(Arrays.asList(users)))
				.put("Sponsors", new JSONArray()).toString();
	}

	private static MapContactBean user(int id, double lat, int visibility, String pinId, String dateTime) {
		MapContactBean bean = new MapContactBean();
		bean.setProfileId(id);
		bean.setLat(lat);
		// Every bean built here shares longitude -170, so the assertions tell them apart by
		// latitude alone.
		bean.setLng(-170);
		bean.setVisibilityStatus(visibility);
		bean.setPinId(pinId);
		bean.setDateTime(dateTime);
		return bean;
	}

	private static void move(GoogleMap map, double lat, double lng, int zoom) {
		// Animates the camera, then settles, so the camera-change handling and any fetch it starts
		// finish before the caller checks markers.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
		settle();
	}
}
