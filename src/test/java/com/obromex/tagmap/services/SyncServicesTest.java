/*
 * Starts the app's services as the app queued them and checks what each one leaves in the
 * preferences, the database, the server and the map screen. startNext() pops Robolectric's record
 * of started services until it reaches the wanted class, then runs that service through create and
 * one start command. The tests post to the web service through TagMapApp's instance. They use
 * signInNewUser, registerOtherUser, uniqueEmail, waitFor, LAT and LNG inherited from
 * DeviceTestBase. Service work is not awaited directly, so every outcome is polled with waitFor.
 */
package com.obromex.tagmap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.activity.HomeMapActivity;
import com.obromex.tagmap.database.MessageTable;
import com.obromex.tagmap.database.TagTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class SyncServicesTest extends DeviceTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The next service the app started, which must be of the given class, created and started. */
	private <T extends Service> T startNext(Class<T> type) {
		// Each call removes one intent from the queue, so the wanted service must have been
		// started. An empty queue gives null.
		Intent intent = shadowOf(app).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		// Flags 0 and start id 1, so onStartCommand runs once with the found intent.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** Whether another user standing at lat,lng gets this user from GetAllNearbyUsers. */
	private static boolean seenAt(int viewer, int me, double lat, double lng) throws Exception {
		String answer = TagMapApp.getInstanceWebService().postData(
				URLNameValuePairBuilder.Location.functionGetAllNearbyUsersLocationData,
				URLNameValuePairBuilder.Location.setGetAllNearbyUsersLocationDataParameter(viewer, lat, lng, 1, ""));
		// The quotes around the id make it match only as a whole value, so id 5 cannot match
		// inside 15.
		return new JSONObject(answer).getJSONArray("Users").toString().contains("\"UserId\":\"" + me + "\"");
	}

	@Test
	public void locationFixIsStoredAndSentOnceTheUserIsVisibleUntilLowMemoryStopsIt() throws Exception {
		int me = signInNewUser("lena", 'f', 28, "");
		double lat = 48.85, lng = 2.35;
		// The viewer stands at the same point, so distance cannot keep this user out of its list.
		int viewer = registerOtherUser("vic", 'm', 30, uniqueEmail(), "", lat, lng);
		LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The shadow serves this fix as the last known GPS location. Visibility is off first, so
		// the fix can be stored without being published.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		TagMapApp.tmUserPreferences.setVISIBILITY(false);

		LocationSyncServiceN service = startNext(LocationSyncServiceN.class);
		waitFor(() -> TagMapApp.tmUserPreferences.getLocation().getLatitude() == lat);
		assertFalse(seenAt(viewer, me, lat, lng));

		// Visibility turned on, as the map's visibility button does after the server's answer.
		TagMapApp.tmUserPreferences.setVISIBILITY(true);
		// The broadcast tells the running service about the change. The next waitFor passes once
		// the server lists the user at that point.
		app.sendBroadcast(new Intent(LocationSyncServiceN.BROADCAST_INTENT_VISIBILITY));
		waitFor(() -> seenAt(viewer, me, lat, lng));

		// Low memory stops the service; the system then destroys it once.
		service.onLowMemory();
		// The shadow records the service's own stopSelf call.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Robolectric does not run onDestroy after stopSelf, so it is called here by hand.
		service.onDestroy();
	}

	@Test
	public void userDataSyncKeepsAProfileChangeFromAnotherDeviceAndStops() throws Exception {
		int me = signInNewUser("uma", 'f', 33, "");
		// She changes her profile from her other phone.
		TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.UpdateUser.functionUpdateUserProfile,
				URLNameValuePairBuilder.UpdateUser.setUpdateUserProfileParameter(me, "uma", 'f', 34, "Back from travels", "", "", "", "0"));
		// Creating the app again queues UserDataSyncServices, which startNext then finds.
		app.onCreate(); // the app starts again with the user signed in
		UserDataSyncServices service = startNext(UserDataSyncServices.class);
		// The service stops itself when finished, so its stop marks the end of the sync.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Both values come from the server and replace the age of 33 given at sign-in.
		assertEquals(34, TagMapApp.tmUserPreferences.getAGE());
		assertEquals("Back from travels", TagMapApp.tmUserPreferences.getDESC());
	}

	@Test
	public void firstRunLoadsTheAdminTagCatalogue() {
		// No one is signed in; the catalogue service is already queued when the test begins.
		startNext(AdminTagSyncService.class);
		// The tag sync date leaves its "0" default once the catalogue is stored.
		waitFor(() -> !TagMapApp.tmSyncDateTimePreferences.getTagSyncDateTime().equals("0"));
		Cursor cursor = TagTable.getAllTags(TagMapApp.getDatabase());
		// The catalogue holds 15 tags, with Art first in the table's order, each flagged as admin.
		assertEquals(15, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Art", cursor.getString(cursor.getColumnIndex(TagTable.TagColumns.NAME)));
		assertEquals(1, cursor.getInt(cursor.getColumnIndex(TagTable.TagColumns.IS_ADMIN)));
		cursor.close();
		// Loading the catalogue also clears the first-time flag.
		assertFalse(TagMapApp.tmUserPreferences.isFirstTime());
	}

	@Test
	public void messageSyncStoresAMessageAndTellsTheScreens() throws Exception {
		int me = signInNewUser("mia", 'f', 25, "");
		int friend = registerOtherUser("ned", 'm', 27, uniqueEmail(), "", LAT, LNG);
		TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Messages.functionSendMessage,
				URLNameValuePairBuilder.Messages.setSendMessageParameter(friend, me, "hello mia", "T", 1, "0"));
		HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
		// The badge is the second child of the messages button's parent, so this lookup depends on
		// that layout.
		ViewGroup tab = (ViewGroup) map.findViewById(R.id.Tab_Bar_btnMessages).getParent();
		TextView badge = (TextView) tab.getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());

		startNext(MessageSyncServices.class);
		// The service's broadcast makes the map's tab show the unread count.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// The count is shown with a space on each side.
		assertEquals(" 1 ", badge.getText().toString());
		assertEquals(1, MessageTable.getUnreadMessageCount(TagMapApp.getDatabase()));
	}
}
