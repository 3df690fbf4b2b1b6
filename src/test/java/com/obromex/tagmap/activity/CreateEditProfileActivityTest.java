/*
 * Tests the screen that both registers a new profile and edits the signed-in user's profile.
 * pickItem chooses from the gender and age dialogs. pickPicture fills a picture slot from a
 * gallery result and waits for the upload. editTags runs AddTagActivity and copies intents through
 * a Parcel in both directions, and pickSuggestion chooses a suggestion the server offers. Results
 * are checked in toasts, in the user preferences and in the profile the server returns through
 * serverProfile.
 */
package com.obromex.tagmap.activity;

import static com.obromex.tagmap.activity.MessagesActivityTest.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.bean.TagBean;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Contacts;
import com.obromex.tagmap.net.URLNameValuePairBuilder.NewUser;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Users;
import com.obromex.tagmap.net.WebService;
import com.obromex.tagmap.parser.LoginDataParser;
import com.obromex.tagmap.services.MessageSyncServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class CreateEditProfileActivityTest extends DeviceTestBase {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void pickItem(Activity activity, int button, int item) {
		activity.findViewById(button).performClick();
		// Taps the item at that position in the latest alert dialog, then drains the looper so the
		// choice reaches the screen.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static CreateEditProfileActivity openRegisterFromMap() {
		// The register screen is reached from the map's sign-in alert by its neutral button,
		// through SignInActivityTest's helper.
		return SignInActivityTest.openFromMap(AlertDialog.BUTTON_NEUTRAL, CreateEditProfileActivity.class);
	}

	/** A small square picture, this many px wide. */
	private static byte[] png(int width) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A square PNG; its width is later read back from the shown drawable to tell pictures
		// apart.
		Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** Taps a picture slot, picks a PNG this many px wide in the gallery and waits for its upload. */
	private static void pickPicture(Activity activity, int slot, int width) throws Exception {
		activity.findViewById(slot).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Named by nanoTime, so each pick writes a new file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
		Files.write(file.toPath(), png(width));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The upload shows a dialog, and the pick counts as done once that dialog is gone.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens AddTagActivity from the tags field, lets the user act there, and hands its result back. */
	private static void editTags(Activity profile, Consumer<AddTagActivity> user) {
		profile.findViewById(R.id.edit_profile_textViewUserTags).performClick();
		ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
		// The tags screen is built from a parcelled copy of the request and also gets window
		// focus, as a screen does when it comes to the front on a device.
		AddTagActivity tags = Robolectric.buildActivity(AddTagActivity.class, delivered(open.intent)).setup().windowFocusChanged(true).get();
		user.accept(tags);
		tags.findViewById(R.id.doneBtn).performClick();
		// The tags screen's result goes back to the profile screen through a parcelled copy too.
		shadowOf(profile).receiveResult(open.intent, shadowOf(tags).getResultCode(), delivered(shadowOf(tags).getResultIntent()));
	}

	/** The intent as the other screen gets it on a device: its extras copied through a Parcel. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		// Writing the intent out and reading it back leaves the receiver with new extra objects,
		// so it cannot depend on sharing instances with the sender.
		intent.writeToParcel(parcel, 0);
		// The read position must return to the start before the intent is rebuilt from the parcel.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static void typeAtCursor(EditText input, String letters) {
		// Inserts at the cursor instead of replacing the text, so letters add to what is already
		// typed, as keyboard input would.
		input.getText().insert(input.getSelectionEnd(), letters);
	}

	/** Types letters, waits for the server's suggestions, and picks the first one. */
	private static void pickSuggestion(AddTagActivity tags, String letters, String expected) {
		final MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) tags.findViewById(R.id.addTagAutoCompleteTextView);
		input.requestFocus();
		typeAtCursor(input, letters);
		// The adapter appears only once the server's suggestions have arrived.
		waitFor(() -> input.getAdapter() != null);
		assertEquals(expected, input.getAdapter().getItem(0));
		// The widget opens its list only on a visible window, which Robolectric never reports;
		// the pick is a tap on the list's first row.
		input.showDropDown();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Clicks position 0 of the popup list, which is the first suggestion.
		list.performItemClick(null, 0, 0);
	}

	@Test
	public void registerANewProfile() throws Exception {
		final CreateEditProfileActivity activity = openRegisterFromMap();
		type(activity, R.id.edit_profile_editTextName, "Eve");
		type(activity, R.id.edit_profile_editTextEmail, uniqueEmail());
		type(activity, R.id.edit_profile_editTextPassword, "pass123");
		// Gender item 1 is stored as f. Age item 11 is stored as 29, and item 12 in the edit test
		// as 30, so item n reads as 18 + n.
		pickItem(activity, R.id.edit_profile_buttonGender, 1);
		pickItem(activity, R.id.edit_profile_buttonAge, 11);
		type(activity, R.id.edit_profile_editTextUserDesc, "Walks and coffee");
		// Hiking must be the first suggestion offered for "Hik".
		editTags(activity, t -> pickSuggestion(t, "Hik", "Hiking"));
		pickPicture(activity, R.id.profilePic_img0, 16);
		// The terms box must be ticked, or saving stops with the terms message, as the validation
		// test shows.
		activity.findViewById(R.id.edit_profile_checkBoxTOS).performClick();
		activity.findViewById(R.id.edit_profile_buttonSave).performClick();
		// The screen finishes once the registration has gone through.
		waitFor(() -> activity.isFinishing());

		assertEquals("Your Profile Created Successfully.", ShadowToast.getTextOfLatestToast());
		// A new registration starts the message sync service, as signing in does.
		assertTrue(SignInActivityTest.startedServices().contains(MessageSyncServices.class.getName()));
		int id = TagMapApp.tmUserPreferences.getUserID();
		assertTrue(id > 0);
		assertEquals("Hiking", TagMapApp.tmUserPreferences.getTag());
		JSONObject saved = serverProfile(id);
		assertEquals("Eve f 29 Walks and coffee Hiking", saved.getString("Name") + " " + saved.getString("Gender") + " "
				+ saved.getString("Age") + " " + saved.getString("Description") + " " + saved.getString("Tags"));
		// The picture names stored locally must match the ones the server saved.
		assertEquals(TagMapApp.tmUserPreferences.getIMAGEURL(), saved.getString("ImageUrl"));
	}

	@Test
	public void aLongPressDeletesAPictureAndTheNextOneMovesUp() throws Exception {
		CreateEditProfileActivity activity = Robolectric.buildActivity(CreateEditProfileActivity.class).setup().get();
		// Pictures 16 and 24 px wide, so each slot's content can be told apart by width.
		pickPicture(activity, R.id.profilePic_img0, 16);
		pickPicture(activity, R.id.profilePic_img1, 24);
		final ImageView first = (ImageView) activity.findViewById(R.id.profilePic_img0);
		// Holding 5 px into the first picture asks whether to delete it instead of opening the
		// gallery.
		hold(first, 5);
		assertNull(shadowOf(activity).getNextStartedActivityForResult()); // the question only, no gallery
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After slot 0 is deleted, the 24 px picture from slot 1 moves up into it.
		waitFor(() -> first.getDrawable().getIntrinsicWidth() == 24);
		// Only one slot past the last picture is shown, so with one picture left slot 2 is hidden,
		// while five pictures keep slot 4 visible.
		assertEquals(View.GONE, activity.findViewById(R.id.profilePic_img2).getVisibility());
	}

	@Test
	public void aTappedPictureIsReplacedByTheNewOne() throws Exception {
		int id = signInNewUser("Gil", 'm', 30, "Music");
		// Five picture names stored locally, which the screen shows in slots 0 to 4.
		TagMapApp.tmUserPreferences.setIMAGEURL("a.png,b.png,c.png,d.png,e.png");
		final CreateEditProfileActivity activity = Robolectric.buildActivity(CreateEditProfileActivity.class).setup().get();
		// Tags in the field show that the screen has loaded the profile.
		waitFor(() -> ((TextView) activity.findViewById(R.id.edit_profile_textViewUserTags)).length() > 0);
		// Tapping a filled slot replaces that picture instead of adding another.
		pickPicture(activity, R.id.profilePic_img2, 16);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.profilePic_img4).getVisibility());
		activity.findViewById(R.id.edit_profile_buttonSave).performClick();
		waitFor(() -> activity.isFinishing());
		// Only the third name changes; the new upload's name is word characters followed by .png.
		assertTrue(serverProfile(id).getString("ImageUrl").matches("a.png,b.png,\\w+.png,d.png,e.png"));
	}

	@Test
	public void suggestionsNarrowAsTheTagIsTypedOn() throws Exception {
		// Another user registers Cafeteria, so the server knows it as a tag.
		registerOtherUser("Cal", 'm', 30, uniqueEmail(), "Cafeteria", LAT, LNG);
		editTags(openRegisterFromMap(), t -> {
			final MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) t.findViewById(R.id.addTagAutoCompleteTextView);
			input.requestFocus();
			typeAtCursor(input, "Caf");
			waitFor(() -> input.getAdapter() != null);
			// Adding "et" to "Caf" must narrow the suggestions to exactly one.
			typeAtCursor(input, "et");
			waitFor(() -> input.getAdapter().getCount() == 1);
			assertEquals("Cafeteria", input.getAdapter().getItem(0));
		});
	}

	@Test
	public void theTermsLinksOpenTheTermsAndThePrivacyPages() {
		CreateEditProfileActivity activity = openRegisterFromMap();
		TextView tos = (TextView) activity.findViewById(R.id.edit_profile_textViewTOS);
		// The terms text holds two link spans in order: the terms first, then the privacy policy.
		URLSpan[] links = ((Spanned) tos.getText()).getSpans(0, tos.length(), URLSpan.class);
		assertEquals(2, links.length);
		assertLinkOpens(activity, tos, links[0], "Terms and Conditions", "file:///android_asset/www/terms.html");
		assertLinkOpens(activity, tos, links[1], "Privacy Policy", "file:///android_asset/www/privacy.html");
	}

	private static void assertLinkOpens(Activity activity, TextView tos, URLSpan link, String title, String page) {
		link.onClick(tos);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The link's intent is resolved through the package manager to find which activity would
		// take it.
		ResolveInfo target = activity.getPackageManager().resolveActivity(intent, 0);
		assertEquals(TermsActivity.class.getName(), target.activityInfo.name);
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class,
				new Intent(intent).setClassName(activity, target.activityInfo.name)).setup().get();
		assertEquals(title, ((TextView) terms.findViewById(R.id.title_bar_textViewTitle)).getText().toString());
		assertEquals(page, shadowOf((WebView) terms.findViewById(R.id.terms_webView1)).getLastLoadedUrl());
	}

	private static String register(Activity activity) {
		activity.findViewById(R.id.edit_profile_buttonSave).performClick();
		// Each failed check shows its message as a toast right after the tap, and this returns
		// that toast's text.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registrationChecksEachFieldBeforeAskingTheServer() throws Exception {
		CreateEditProfileActivity activity = openRegisterFromMap();
		// The checks run in a fixed order: name, password, email present, email form, tags, terms,
		// photo. Each message below appears only once all the earlier fields pass.
		assertEquals("Name can't be empty", register(activity));
		type(activity, R.id.edit_profile_editTextName, "Ivy");
		assertEquals("Password can't be empty", register(activity));
		type(activity, R.id.edit_profile_editTextPassword, "pass123");
		assertEquals("Email can't be empty", register(activity));
		type(activity, R.id.edit_profile_editTextEmail, "ivy.mail.example");
		assertEquals("Email is not valid", register(activity));
		type(activity, R.id.edit_profile_editTextEmail, uniqueEmail());
		assertEquals("Please add at least one tag with your interests.", register(activity));
		editTags(activity, t -> {
			// Two letters are refused on Done with a toast, so no tag reaches the profile.
			typeAtCursor((EditText) t.findViewById(R.id.addTagAutoCompleteTextView), "Ab");
			t.findViewById(R.id.doneBtn).performClick();
			assertEquals("Can not add tag of less than 3 character.", ShadowToast.getTextOfLatestToast());
		});
		// The refused tag left the profile without tags, so the same message comes again.
		assertEquals("Please add at least one tag with your interests.", register(activity));
		editTags(activity, t -> typeAtCursor((EditText) t.findViewById(R.id.addTagAutoCompleteTextView), "Chess"));
		assertEquals("Accept tagMap Terms of Service", register(activity));
		activity.findViewById(R.id.edit_profile_checkBoxTOS).performClick();
		// With everything else filled in, the missing photo is the last check.
		assertEquals("Come on beautiful, upload your photo!  :)", register(activity));
		// No registration took place, so the stored user id is still 0.
		assertEquals(0, TagMapApp.tmUserPreferences.getUserID());
	}

	/** Registers a user with one uploaded picture and signs this device in, as SignInActivity does. */
	static int signInWithPicture(String name, String tags) throws Exception {
		WebService server = TagMapApp.getInstanceWebService();
		// Uploads a 16 px PNG as a profile image; the returned FileName becomes the new user's
		// picture.
		String picture = new JSONObject(server.postData(NewUser.functionUploadImage,
				NewUser.setUploadImageParam("d", Base64.encodeToString(png(16), 0), "profile_image")))
				.getString("FileName");
		String email = uniqueEmail();
		int id = new JSONObject(server.postData(NewUser.functionRegisterUser,
				NewUser.setRegisterUserParameter(name, 'f', 27, email, "secret1", "", picture, tags, "d", "", "a", LAT, LNG)))
				.getInt("UserId");
		TagMapApp.tmUserPreferences.setEMAIL(email);
		TagMapApp.tmUserPreferences.setPASSWORD("secret1");
		// As in DeviceTestBase.signInNewUser, email and password are stored before the login
		// answer is parsed.
		new LoginDataParser(null).getParsedUserResult(server.postData(Users.functionUserLogin,
				Users.setUserLoginParam(email, "secret1", "d", "", "a", LAT, LNG)));
		return id;
	}

	/** The profile as the server gives it to any viewer. */
	static JSONObject serverProfile(int id) throws Exception {
		// The user asks for its own profile, passing the same id as viewer and as viewed user.
		return new JSONObject(TagMapApp.getInstanceWebService().postData(Contacts.functionGetProfileData,
				Contacts.setGetUserProfileDataParameter(id, id, "0")));
	}

	@Test
	public void editTheProfileFromMyProfile() throws Exception {
		int id = signInWithPicture("Fay", "Music,Cafe");
		MyProfileViewActivity profile = Robolectric.buildActivity(MyProfileViewActivity.class).setup().get();
		// On this screen the view_profile_imageButtonMessage button starts
		// CreateEditProfileActivity for a result.
		profile.findViewById(R.id.view_profile_imageButtonMessage).performClick();
		Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
		final CreateEditProfileActivity activity = Robolectric.buildActivity(CreateEditProfileActivity.class, edit).setup().get();
		waitFor(() -> ((TextView) activity.findViewById(R.id.edit_profile_textViewUserTags)).length() > 0);
		type(activity, R.id.edit_profile_editTextName, "Faye");
		pickItem(activity, R.id.edit_profile_buttonAge, 12);
		editTags(activity, t -> {
			ListView list = (ListView) t.findViewById(R.id.tagListView);
			// Cafe is listed first although it was registered second; clicking that row removes
			// it, and Yoga is typed as a new tag.
			assertEquals("Cafe", ((TagBean) list.getAdapter().getItem(0)).getTagName());
			list.performItemClick(null, 0, 0);
			typeAtCursor((EditText) t.findViewById(R.id.addTagAutoCompleteTextView), "Yoga");
		});
		activity.findViewById(R.id.edit_profile_buttonSave).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast());
		// The editor's result is handed back, so the profile screen refreshes its info text.
		shadowOf(profile).receiveResult(edit, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

		// Age item 12 reads as 30.
		assertEquals("Faye\nFemale, 30\nVisibility : Everyone",
				((TextView) profile.findViewById(R.id.view_profile_textViewUserInfo)).getText().toString());
		// Locally the new tag comes first, Yoga,Music, while the server returns Music,Yoga.
		assertEquals("Yoga,Music", TagMapApp.tmUserPreferences.getTag());
		JSONObject saved = serverProfile(id);
		assertEquals("Faye 30 Music,Yoga", saved.getString("Name") + " " + saved.getString("Age") + " " + saved.getString("Tags"));
	}
}
