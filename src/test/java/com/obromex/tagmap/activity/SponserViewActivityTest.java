/*
 * Checks the sponsor detail screen with a sponsor taken from a real nearby search. It confirms the
 * shown name, address, phone, website and tag spans. It then follows the address tap into a home
 * map centred on the sponsor. The map helpers come from HomeMapActivityTest, and countTasks runs
 * before the test.
 */
package com.obromex.tagmap.activity;

import static com.obromex.tagmap.activity.HomeMapActivityTest.map;
import static com.obromex.tagmap.activity.HomeMapActivityTest.markerAt;
import static com.obromex.tagmap.activity.HomeMapActivityTest.nextStarted;
import static com.obromex.tagmap.activity.HomeMapActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.MapDataParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class SponserViewActivityTest extends DeviceTestBase {

	@Before
	public void countTasks() {
		HomeMapActivityTest.countAppTasks();
	}

	@Test
	public void showsTheSponsorAndItsAddressOpensTheMapThere() throws Exception {
		// A signed-in user is needed for the nearby search, which takes this user's id.
		int me = signInNewUser("Visitor", 'm', 30, "Music");
		String answer = TagMapApp.getInstanceWebService().postData(
				URLNameValuePairBuilder.Location.functionGetAllNearbyUsersLocationData,
				URLNameValuePairBuilder.Location.setGetAllNearbyUsersLocationDataParameter(me, LAT, LNG, 10, "Coffee"));
		MapContactBean cafe = null;
		// Keeps the last sponsor in the parsed answer for the "Coffee" tag. If the answer holds
		// none, the extra sent below is null.
		for (MapContactBean bean : MapDataParser.getParsedMapResult(answer, false)) {
			if (bean.isSponser()) {
				cafe = bean;
			}
		}
		SponserViewActivity activity = Robolectric.buildActivity(SponserViewActivity.class,
				new Intent().putExtra("sponserDetail", cafe)).setup().get();

		// The sponsor picture loads in the background, so the check waits for it first.
		HomeMapActivityTest.waitForSponsorPicture((ImageView) activity.findViewById(R.id.view_profile_imageViewSponserPic));
		assertEquals("Harbour Cafe", text(activity, R.id.view_profile_textViewSponserName).toString());
		assertEquals("1 Main Street", text(activity, R.id.view_profile_textViewSponserAddress).toString());
		assertEquals("555-0101", text(activity, R.id.view_profile_textView_SponserTelephone).toString());
		assertEquals("www.harbour-cafe.test", text(activity, R.id.view_profile_textViewSponserWebsite).toString());
		Spanned tags = (Spanned) text(activity, R.id.view_profile_textView_SponserTags);
		assertEquals("Cafe,Coffee", tags.toString());
		// Each tag in the comma-separated list carries one ImageSpan, two for the two tags.
		assertEquals(2, tags.getSpans(0, tags.length(), ImageSpan.class).length);

		activity.findViewById(R.id.view_profile_textViewSponserAddress).performClick();
		// Tapping the address starts the home map, which opens centred on the sponsor's
		// coordinates with a marker there.
		HomeMapActivity home = start(nextStarted(activity, HomeMapActivity.class));
		LatLng centre = map(home).getCameraPosition().target;
		assertEquals(-15.9402, centre.latitude, 1e-9);
		assertEquals(-5.7168, centre.longitude, 1e-9);
		assertNotNull(markerAt(map(home), -15.9402, -5.7168));
	}

	private static CharSequence text(SponserViewActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
