/*
 * Exercises the one-to-one chat screen against the server, using MessagesActivityTest's helpers:
 * me() gives this device's user and other() registers a partner. Messages are checked on screen
 * through texts(), which walks the list rows and marks own messages with (me). They are also
 * checked on the server through messagesOf(), which asks for the partner's messages the way the
 * partner's app would. Pictures are small generated PNG files delivered through the camera or
 * gallery result path.
 */
package com.obromex.tagmap.activity;

import static com.obromex.tagmap.activity.MessagesActivityTest.dialog;
import static com.obromex.tagmap.activity.MessagesActivityTest.me;
import static com.obromex.tagmap.activity.MessagesActivityTest.other;
import static com.obromex.tagmap.activity.MessagesActivityTest.post;
import static com.obromex.tagmap.activity.MessagesActivityTest.say;
import static com.obromex.tagmap.activity.MessagesActivityTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Messages;
import com.obromex.tagmap.net.URLNameValuePairBuilder.NewUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tagmap.me.R;

public class ChatActivityTest extends DeviceTestBase {

	private static ChatActivity open(int with) {
		// The partner is chosen by the fromId extra, which holds that user's id.
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("fromId", with)).setup().get();
	}

	/** The user's messages as that user's app syncs them. */
	private static JSONArray messagesOf(int user) throws Exception {
		// Asks with an empty JSON array and reads the answer's MessageList; the tests index it in
		// sending order.
		return post(Messages.functionSyncMessages, Messages.setSyncMessagesParameter(user, "[]")).getJSONArray("MessageList");
	}

	private static ListView list(Activity chat) {
		// Drains the main looper first, so list changes posted by background work are in place
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) chat.findViewById(R.id.chat_listViewMessages);
	}

	/** The texts the chat shows, in order, with "(me)" on this user's own. */
	private static String texts(Activity chat) {
		String texts = "";
		for (int i = 0; i < list(chat).getChildCount(); i++) {
			// Each row has one text view for own messages and one for received ones; only the one
			// that is shown counts.
			for (int id : new int[] { R.id.list_item_chat_tvMsgMe, R.id.list_item_chat_tvMsgOther }) {
				TextView text = (TextView) list(chat).getChildAt(i).findViewById(id);
				// Every shown text ends with "|", so two own messages read "a (me)|b (me)|".
				if (text.isShown()) texts += text.getText() + (id == R.id.list_item_chat_tvMsgMe ? " (me)|" : "|");
			}
		}
		return texts;
	}

	private static byte[] picture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40 by 30 px bitmap, compressed to PNG bytes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static File picture(String path) throws Exception {
		// Writes the PNG bytes to the given path and returns the file, for use as a camera output
		// or a gallery pick.
		return Files.write(new File(path).toPath(), picture()).toFile();
	}

	/** The camera button, then the gallery, where the user picks a small PNG. */
	private static void pickFromGallery(Activity chat) throws Exception {
		chat.findViewById(R.id.chat_buttonCamera).performClick();
		// Item 0 of the camera button's dialog leads to the gallery; item 1 leads to the camera,
		// as the picture test uses it.
		shadowOf(dialog()).clickOnItem(0);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri chosen = Uri.fromFile(picture(chat.getCacheDir() + "/chosen.png"));
		// The picked file comes back as the result's data Uri, as a gallery app returns it.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
	}

	@Test
	public void textIsSentByTheButtonOrByEnter() throws Exception {
		me();
		int bob = other("Bob");
		ChatActivity chat = open(bob);
		EditText box = (EditText) chat.findViewById(R.id.chat_editTextMessage);
		box.setText("Hello Bob");
		chat.findViewById(R.id.chat_buttonSend).performClick();
		// Waits until the list shows the message; only then is the input box expected to be empty.
		waitFor(() -> texts(chat).equals("Hello Bob (me)|"));
		assertEquals("", box.getText().toString());
		box.setText("Free tonight?");
		// An Enter key-down in the box sends the message the same way the button does.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> texts(chat).equals("Hello Bob (me)|Free tonight? (me)|"));
		// Index 1 is the second message in Bob's sync.
		assertEquals("Free tonight?", messagesOf(bob).getJSONObject(1).getString("Message"));
	}

	@Test
	public void messagesArriveBySyncAndAreMarkedRead() throws Exception {
		int me = me(), bob = other("Bob");
		ChatActivity chat = open(bob);
		// Opening the chat must have started the message sync service, which is found by the end
		// of its class name.
		assertTrue(shadowOf(chat).getAllStartedServices().stream()
				.anyMatch(service -> service.getComponent().getClassName().endsWith("MessageSyncServices")));

		say(bob, me, "Hi Mia");
		sync();
		waitFor(() -> texts(chat).equals("Hi Mia|"));
		// Right after the message is shown the server still holds Status "1". It turns "0" only
		// after three seconds of looper time, so marking it read happens after a delay.
		assertEquals("1", messagesOf(bob).getJSONObject(0).getString("Status"));
		// idleFor moves the looper clock forward by three seconds and runs the posts that fall
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> messagesOf(bob).getJSONObject(0).getString("Status").equals("0"));
	}

	@Test
	public void aPictureIsSentFromTheCameraOrTheGallery() throws Exception {
		me();
		int bob = other("Bob");
		ChatActivity chat = open(bob);

		chat.findViewById(R.id.chat_buttonCamera).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the EXTRA_OUTPUT file, so the test puts a PNG there before
		// reporting success with no result data.
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// One message on the server after the camera picture, and a second after the gallery
		// picture.
		waitFor(() -> messagesOf(bob).length() == 1);

		pickFromGallery(chat);
		waitFor(() -> messagesOf(bob).length() == 2);
		// A picture message carries a file name ending in .png as its text.
		assertTrue(messagesOf(bob).getJSONObject(1).getString("Message").endsWith(".png"));
		// The second row must show the picture frame for own messages.
		waitFor(() -> list(chat).getChildCount() == 2 && list(chat).getChildAt(1).findViewById(R.id.list_item_chat_picFrameMe).isShown());
	}

	@Test
	public void aPictureThatIsNotUploadedIsReportedAndNotSent() throws Exception {
		me();
		int bob = other("Bob");
		ChatActivity chat = open(bob);
		ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the upload fails; the original network is restored after the
		// toast.
		shadowOf(network).setActiveNetworkInfo(null);

		pickFromGallery(chat);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error in Image Uploading.", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(online);
		// Nothing reached the server for Bob.
		assertEquals(0, messagesOf(bob).length());
	}

	@Test
	public void aPictureOpensFullScreenAndIsSavedToTheGallery() throws Exception {
		int me = me(), bob = other("Bob");
		// Uploads a picture the way Bob's device would; the server's FileName is then sent as a
		// message from Bob to this user.
		String name = post(NewUser.functionUploadImage, NewUser.setUploadImageParam("other-device",
				Base64.encodeToString(picture(), 0), "message_image")).getString("FileName");
		post(Messages.functionSendMessage, Messages.setSendMessageParameter(bob, me, name, "I", 1, ""));
		ChatActivity chat = open(bob);
		sync();
		waitFor(() -> list(chat).getChildCount() == 1);
		// The received picture is expected under its server name in the public Pictures folder
		// once it is downloaded.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		waitFor(() -> saved.length() > 0);

		list(chat).getChildAt(0).findViewById(R.id.list_item_chat_imgPicOther).performClick();
		Intent full = shadowOf(chat).getNextStartedActivity();
		// The viewer gets the picture name in KEY_PIC_NAMES.
		assertEquals(name, full.getStringExtra(PictureViewActivity.KEY_PIC_NAMES));
		PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, full).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.ViewPagerHowToUse)).getAdapter().getCount());
		// With one picture the pager holds one page and the page indicator is hidden.
		assertEquals(View.GONE, viewer.findViewById(R.id.indicator).getVisibility());
	}
}
