/*
 * Opens HomeMapActivity on a device where no user has signed in and checks the first screen. The
 * flipper must show its first child, the map fragment must be attached and an alert dialog must be
 * showing.
 */
package com.obromex.tagmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ViewFlipper;

import com.obromex.tagmap.activity.HomeMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tagmap.me.R;

public class StartTest extends DeviceTestBase {

	@Test
	public void launcherOpensOnTheMapAndAsksAGuestToSignIn() {
		HomeMapActivity activity = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.map_viewFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.map_view));
		// No other step in this test opens a dialog, so the latest alert is the one the activity
		// raised during setup.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
	}
}
