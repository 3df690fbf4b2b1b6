/*
 * Checks which pin drawable MapUtility.getFinalMapPin picks for a contact. Before a user id is
 * set, a non-sponsor always gets gray. After one is set, friend gives green, favourite orange,
 * blocked red and none gray. A non-empty pin id picks the premium variant, and a sponsor always
 * gets blue.
 */
package com.obromex.tagmap.utils;

import static org.junit.Assert.assertEquals;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.bean.MapContactBean;

import org.junit.Test;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class MapUtilityTest extends DeviceTestBase {

	@Test
	public void pinFollowsSponsorPremiumGenderAndRelationAndGuestsSeeGray() {
		MapContactBean sponsor = bean("", "", 0, 0, 0);
		sponsor.setSponser(true);
		MapContactBean premiumFriend = bean("1", "Female", 1, 1, 0);
		assertEquals(R.drawable.pin_blue, MapUtility.getFinalMapPin(sponsor));
		// The first friend is female with a pin id, yet before sign-in it gets the plain gray male
		// pin.
		assertEquals(R.drawable.pin_gray_male, MapUtility.getFinalMapPin(premiumFriend));

		TagMapApp.tmUserPreferences.setUserID(7);
		assertEquals(R.drawable.pin_green_female_premium, MapUtility.getFinalMapPin(premiumFriend));
		// Favourite and blocked are both set, and orange wins over red.
		assertEquals(R.drawable.pin_orange_male, MapUtility.getFinalMapPin(bean("", "Male", 0, 1, 1)));
		assertEquals(R.drawable.pin_red_female, MapUtility.getFinalMapPin(bean("", "Female", 0, 0, 1)));
		// The Other gender uses the male pin.
		assertEquals(R.drawable.pin_gray_male_premium, MapUtility.getFinalMapPin(bean("1", "Other", 0, 0, 0)));
		sponsor.setPinId("1");
		assertEquals(R.drawable.pin_blue_premium, MapUtility.getFinalMapPin(sponsor));
	}

	private static MapContactBean bean(String pinId, String gender, int friend, int favorite, int blocked) {
		MapContactBean bean = new MapContactBean();
		bean.setPinId(pinId);
		bean.setGender(gender);
		bean.setFriendStatus(friend);
		bean.setFavoriteStatus(favorite);
		bean.setBlockedStatus(blocked);
		return bean;
	}
}
