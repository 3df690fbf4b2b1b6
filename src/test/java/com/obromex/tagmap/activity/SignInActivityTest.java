/*
 * Robolectric tests for the sign-in screen, reached the way a guest reaches it: from the map's
 * sign-in dialog. Accounts are registered on the live server beforehand, and the tests check the
 * stored preferences, the local tables and the started services after sign-in. They also check the
 * input checks and the forgot-password dialog. openFromMap, toast and startedServices are shared
 * with other test classes.
 */
package com.obromex.tagmap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.database.MessageTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Contacts;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Messages;
import com.obromex.tagmap.services.MessageSyncServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class SignInActivityTest extends DeviceTestBase {

	/** The guest's way in: the map asks to sign in or register; a dialog button opens the screen. */
	static <T extends Activity> T openFromMap(int button, Class<T> screen) {
		// A guest's map opens with the sign-in dialog already shown, so the latest alert dialog is
		// that one.
		HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Idling runs the click's posted work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The new screen is built from the exact intent the map sent, so any extras the map set
		// reach it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static SignInActivity open() {
		return openFromMap(AlertDialog.BUTTON_POSITIVE, SignInActivity.class);
	}

	private static void signIn(SignInActivity activity, String email, String password) {
		((EditText) activity.findViewById(R.id.sign_in_editTextEmail)).setText(email);
		((EditText) activity.findViewById(R.id.sign_in_editTextPassword)).setText(password);
		activity.findViewById(R.id.sign_in_buttonSignIn).performClick();
	}

	@Test
	public void signInLogsInSyncsMessagesAndStartsTheSync() throws Exception {
		String email = uniqueEmail();
		// Registered on the server only; the device stays a guest until the sign-in below.
		int me = registerOtherUser("ann", 'f', 31, email, "Music,Yoga", LAT, LNG);
		int other = registerOtherUser("Bob", 'm', 30, uniqueEmail(), "Music", LAT, LNG);
		// A message and a friend request are waiting before sign-in. Sign-in itself must pull them
		// into the local tables, giving one unread message and one pending request.
		TagMapApp.getInstanceWebService().postData(Messages.functionSendMessage,
				Messages.setSendMessageParameter(other, me, "Hello Ann", "T", 1, "0"));
		TagMapApp.getInstanceWebService().postData(Contacts.functionSendFriendRequestData,
				Contacts.setSendFriendRequestDataParameter(other, me, "0"));

		final SignInActivity activity = open();
		signIn(activity, email, "secret1");
		// On success the screen finishes, after its server round trip.
		waitFor(() -> activity.isFinishing());

		assertEquals(me, TagMapApp.tmUserPreferences.getUserID());
		// The registered "ann" comes back capitalised as "Ann".
		assertEquals("Ann", TagMapApp.tmUserPreferences.getNAME());
		assertEquals("Female", TagMapApp.tmUserPreferences.getGENDER());
		assertEquals("Music,Yoga", TagMapApp.tmUserPreferences.getTag());
		assertEquals(1, MessageTable.getUnreadMessageCount(TagMapApp.getDatabase()));
		assertEquals(1, ContactTable.getPendingRequestCount(TagMapApp.getDatabase()));
		assertTrue(startedServices().contains(MessageSyncServices.class.getName()));
	}

	/**
	 * Wraps the toast check as a Callable so waitFor can poll it until a toast from a server
	 * answer appears.
	 */
	static Callable<Boolean> toast(String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	static List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		// Each call removes one intent from the queue, and the loop stops on null. A later call
		// therefore sees only services started after this one ran.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void aWrongPasswordIsToldAndLeavesTheGuestSignedOut() throws Exception {
		String email = uniqueEmail();
		registerOtherUser("Cid", 'm', 40, email, "Art", LAT, LNG);
		final SignInActivity activity = open();
		signIn(activity, email, "wrong-one");
		waitFor(toast("The email id or password you entered is incorrect."));
		assertEquals(0, TagMapApp.tmUserPreferences.getUserID());
		// A failed sign-in keeps the screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void signInChecksTheInputBeforeAskingTheServer() {
		SignInActivity activity = open();
		signIn(activity, "", "secret1");
		// These checks run before any request, so each toast is there right after the click
		// without waiting. Blank spaces count as a missing password.
		assertEquals("Enter your email address.", ShadowToast.getTextOfLatestToast());
		signIn(activity, "not-an-address", "secret1");
		assertEquals("Enter valid email address.", ShadowToast.getTextOfLatestToast());
		signIn(activity, "someone@mail.example", "  ");
		assertEquals("Enter your password.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each call opens the dialog anew, fills in the address, confirms and idles, so validation
	 * toasts are shown before it returns.
	 */
	private static void forgotPassword(SignInActivity activity, String email) {
		activity.findViewById(R.id.sign_in_textViewForgotPassword).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.forgot_password_editTextEmail)).setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void forgotPasswordSendsTheResetLink() throws Exception {
		String email = uniqueEmail();
		registerOtherUser("Dee", 'f', 22, email, "Art", LAT, LNG);
		SignInActivity activity = open();
		forgotPassword(activity, email);
		waitFor(toast("Reset password link has been sent to your Email address."));
	}

	@Test
	public void forgotPasswordChecksTheAddressAndTellsOfAnUnknownOne() {
		SignInActivity activity = open();
		forgotPassword(activity, "");
		assertEquals("Enter your email address.", ShadowToast.getTextOfLatestToast());
		forgotPassword(activity, "nobody");
		assertEquals("Enter valid email address.", ShadowToast.getTextOfLatestToast());
		forgotPassword(activity, uniqueEmail());
		// A well-formed but unregistered address passes the local checks and reaches the server,
		// so this waits for the server's answer.
		waitFor(toast("No account found with this email address."));
	}
}
