/*
 * Drives the premium pin purchase from the map. The map's buy button starts BuyPinActivity for a
 * result, or shows the time left while a stored premium expiry is still in the future. buyPin
 * plays both screens and returns the purchase screen's result code after feeding it back to the
 * map. IabHelper.setTestPurchase(true) makes the purchase succeed; without it the purchase fails.
 * The map helpers come from HomeMapActivityTest.
 */
package com.obromex.tagmap.activity;

import static com.obromex.tagmap.activity.HomeMapActivityTest.map;
import static com.obromex.tagmap.activity.HomeMapActivityTest.markerAt;
import static com.obromex.tagmap.activity.HomeMapActivityTest.newPlace;
import static com.obromex.tagmap.activity.HomeMapActivityTest.nextStarted;
import static com.obromex.tagmap.activity.HomeMapActivityTest.settle;
import static com.obromex.tagmap.activity.HomeMapActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.util.IabHelper;
import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.data.HomeMapData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class BuyPinActivityTest extends DeviceTestBase {

	@Before
	public void countTasks() {
		HomeMapActivityTest.countAppTasks();
	}

	@Test
	public void unpaidPurchaseEndsInAnErrorAndBackOnTheMap() throws Exception {
		signInNewUser("Saver", 'm', 30, "Music");
		// The premium pin marker is looked for at these coordinates after the purchase.
		double[] place = newPlace();
		HomeMapActivity map = start(new Intent());
		int result = buyPin(map);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
		assertEquals(Activity.RESULT_CANCELED, result);
		// A failed purchase leaves the premium expiry at "0", the same value a user who never
		// bought one has.
		assertEquals("0", TagMapApp.tmSyncDateTimePreferences.getPremiumDateTime());
		assertNull(markerAt(map(map), place[0], place[1]));
	}

	@Test
	public void paidPurchaseIsConsumedAndTheOwnPremiumPinShowsWhileItIsValid() throws Exception {
		signInNewUser("Spender", 'f', 30, "Music");
		double[] place = newPlace();
		HomeMapActivity map = start(new Intent());
		IabHelper.setTestPurchase(true);
		int result = buyPin(map);
		assertEquals("Success : Now you are premium pin user.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, result);
		assertNotNull(markerAt(map(map), place[0], place[1]));

		map.findViewById(R.id.map_imageButtonBuyPin).performClick();
		// A pin bought just now leaves a little under 24 hours, which reads as 23 hour because
		// whole hours are cut down, as the next test shows.
		assertEquals("Premium pin is already purchased.\nYou can buy premium pin after 23 hour.",
				ShadowToast.getTextOfLatestToast());
		// The button only shows the toast; it starts no purchase screen.
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void storedGmtExpiryDecidesWhatTheBuyButtonDoes() {
		TimeZone zone = TimeZone.getDefault();
		// With the default zone five hours off GMT, reading the stored text as local time would
		// move the remaining time by five hours, so the toasts below show that it is read as GMT.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			// A user id is set without signing in; here the button's outcome depends only on the
			// stored expiry.
			TagMapApp.tmUserPreferences.setUserID(9);
			HomeMapActivity map = start(new Intent());
			View buy = map.findViewById(R.id.map_imageButtonBuyPin);

			// 90.5 minutes ahead is over an hour, so whole hours are shown, cut down to 1 hour.
			TagMapApp.tmSyncDateTimePreferences.setPremiumDateTime(gmtIn(90.5));
			buy.performClick();
			assertEquals("Premium pin is already purchased.\nYou can buy premium pin after 1 hour.",
					ShadowToast.getTextOfLatestToast());
			// 10.5 minutes ahead is under an hour, so whole minutes are shown: 10 minute.
			TagMapApp.tmSyncDateTimePreferences.setPremiumDateTime(gmtIn(10.5));
			buy.performClick();
			assertEquals("Premium pin is already purchased.\nYou can buy premium pin after 10 minute.",
					ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(map).getNextStartedActivity());

			// An expiry five minutes in the past counts as ended, so the button opens
			// BuyPinActivity again.
			TagMapApp.tmSyncDateTimePreferences.setPremiumDateTime(gmtIn(-5));
			buy.performClick();
			nextStarted(map, BuyPinActivity.class);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Formats now plus the given minutes as GMT text. Fractional minutes survive because the
	 * product is already in milliseconds when it is cast to long.
	 */
	private static String gmtIn(double minutes) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(System.currentTimeMillis() + (long) (minutes * 60000)));
	}

	/** Taps the map's buy button and the purchase screen's button; returns what the map gets back. */
	private static int buyPin(HomeMapActivity map) {
		map.findViewById(R.id.map_imageButtonBuyPin).performClick();
		// The map must ask with REQUEST_CODE_PREMIUM_PIN. The started intents are cleared
		// afterwards, so a later getNextStartedActivity check sees only new starts.
		ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(HomeMapData.REQUEST_CODE_PREMIUM_PIN, request.requestCode);
		shadowOf(map).clearNextStartedActivities();
		// The purchase screen is built from the very intent the map sent.
		BuyPinActivity buy = Robolectric.buildActivity(BuyPinActivity.class, request.intent).setup().get();
		settle();
		ArrayList<View> buttons = new ArrayList<View>();
		buy.getWindow().getDecorView().findViewsWithText(buttons, "Buy Pin", View.FIND_VIEWS_WITH_TEXT);
		// Every Button that carries the text is clicked; other views the text search finds, such
		// as labels, are skipped.
		for (View button : buttons) {
			if (button instanceof Button) {
				button.performClick();
			}
		}
		settle();
		// Whether the purchase succeeds or fails, the purchase screen finishes; its result code is
		// then handed to the map as onActivityResult would receive it.
		assertTrue(buy.isFinishing());
		int result = shadowOf(buy).getResultCode();
		shadowOf(map).receiveResult(request.intent, result, null);
		settle();
		return result;
	}
}
