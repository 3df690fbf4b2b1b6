/*
 * Gathers helpers the screens share: debug logging and toasts, the device id and last known
 * location, bitmap shaping and text-to-chip rendering, and keyboard and location checks. It also
 * provides dialogs for location settings and sign-in, and saves pictures to the gallery. The only
 * shared state is the sign-in dialog on screen, which showLoginAlert sets and its dismiss listener
 * clears. Tag chips flow from addSpanTagText through getBitmapFromText to
 * extractBitmapFromTextView.
 */
package com.obromex.tagmap.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obromex.tagmap.activity.CreateEditProfileActivity;
import com.obromex.tagmap.activity.SignInActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tagmap.me.R;
import tagmap.me.TagMapApp;

/*
 * Class implements the common Utility functions of the app
 */
public class TMCommonUtility {

	private static final String CLASS_NAME = "TMCommonUtility";

	// The login dialog on screen, so that repeated calls do not stack dialogs
	private static AlertDialog loginDialog;

	public static void printStatement(String tag, String message) {
		if (TMConstants.IS_DEBUG) {
			// String.valueOf turns a null tag or message into "null" instead of letting Log throw.
			Log.d(String.valueOf(tag), String.valueOf(message));
		}
	}

	public static void showToast(Context context, String message) {
		// The application context keeps the toast from holding on to an activity.
		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A user is registered once the server's user id is stored; logout clears it back to 0.
	 */
	public static boolean isRegisteredUser() {
		return TagMapApp.tmUserPreferences.getUserID() != 0;
	}

	/**
	 * IMEI when the device has one, else the Android id; never null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			printStatement(CLASS_NAME, "getDeviceId: " + e.getMessage());
		}
		// Covers both a null and an empty IMEI.
		if (!StringUtility.isNotNullOrEmpty(deviceId))
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * The newest last known fix of the enabled providers, or null when there is none.
	 */
	public static Location getLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location bestLocation = null;
		// Only enabled providers are asked, and the fix with the largest time wins.
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime()))
					bestLocation = location;
			} catch (SecurityException e) {
				printStatement(CLASS_NAME, "getLastKnownLocation: " + e.getMessage());
			}
		}
		return bestLocation;
	}

	/**
	 * Crops the centre square of the picture into a circle; null stays null.
	 */
	public static Bitmap getRoundedShape(Bitmap source) {
		if (source == null)
			return null;
		int size = Math.min(source.getWidth(), source.getHeight());
		int left = (source.getWidth() - size) / 2;
		// The offsets centre the square. A 200 × 300 picture gives size 200, left 0 and top 50, so
		// rows 50 to 250 are kept.
		int top = (source.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Path path = new Path();
		path.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CCW);
		// Clipping to the circle before drawing leaves the corners transparent in the ARGB_8888
		// output.
		canvas.clipPath(path);
		canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), null);
		return output;
	}

	/**
	 * Draws a view that is not on screen into a bitmap, returned as a BitmapDrawable.
	 */
	public static Drawable extractBitmapFromTextView(View view) {
		// UNSPECIFIED lets the view take its natural size. layout is needed too, since draw uses
		// the laid-out bounds.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// At least 1 px each way, because createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDrawable(view.getResources(), bitmap);
	}

	/**
	 * A tag "chip": the text on the chip background, as a drawable for an ImageSpan.
	 */
	public static BitmapDrawable getBitmapFromText(String text, Context context) {
		TextView textView = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.tag_chip_bg);
		// 4 dp above and below, 8 dp left and right.
		textView.setPadding(2 * padding, padding, 2 * padding, padding);
		// The cast holds because extractBitmapFromTextView always returns a BitmapDrawable.
		return (BitmapDrawable) extractBitmapFromTextView(textView);
	}

	/**
	 * Shows a comma-separated tag string in the text view, each tag as a chip.
	 */
	public static void addSpanTagText(Context context, TextView textView, String tags) {
		SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(tags);
		String[] parts = tags.split(",");
		// start is the offset of the current part in tags, and each step adds the part plus its
		// comma. For "a, bc" the parts are "a" and " bc", so the spans cover 0–1 and 2–5. The
		// second chip shows "bc", while its span also covers the leading space.
		int start = 0;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			// Blank parts get no chip but still advance start, so later offsets stay in line.
			if (part.trim().length() > 0) {
				BitmapDrawable bmpDrawable = getBitmapFromText(part.trim(), context);
				bmpDrawable.setBounds(5, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
				spanStringBuilder.setSpan(new ImageSpan(bmpDrawable), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			start = start + part.length() + 1;
		}
		textView.setText(spanStringBuilder);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * True when a location provider (GPS or network) is enabled.
	 */
	public static boolean isLocationShare(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the settings switches, not the app's location permission.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static void showLocationAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(TMMessage.NEED_GPS)
				.setMessage("Location services are off. Turn them on to share your location.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system location settings; Cancel just dismisses the dialog.
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * Asks a guest to sign in or register. Only one such dialog is shown per screen.
	 */
	public static void showLoginAlert(final Activity activity) {
		// A dialog from another activity, or one already dismissed, does not block a new one.
		if (loginDialog != null && loginDialog.isShowing() && loginDialog.getOwnerActivity() == activity)
			return;
		loginDialog = new AlertDialog.Builder(activity)
				.setTitle(TMMessage.PROFILE_GUEST_USER)
				.setMessage("Sign in or register to use all features.")
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, SignInActivity.class));
					}
				})
				.setNeutralButton("Register", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// CreateEditProfileActivity shows the new profile form for a guest
						activity.startActivity(new Intent(activity, CreateEditProfileActivity.class));
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
		loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The identity check stops a late dismiss of an older dialog from clearing a newer
				// one.
				if (loginDialog == dialog)
					loginDialog = null;
			}
		});
		loginDialog.show();
	}

	/**
	 * Saves a picture into the public Pictures folder once, off the UI thread, and has it scanned
	 * into the gallery.
	 */
	public static void savePictureInGallery(Context context, final Bitmap bitmap, String fileName) {
		// The thread keeps only the application context, not the caller's activity.
		final Context appContext = context.getApplicationContext();
		final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
		// Checked on the calling thread. An existing file is never overwritten, so a different
		// picture under the same name is skipped.
		if (file.exists())
			return;
		// The bitmap is read on the new thread, so the caller must not recycle it until the save
		// ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					file.getParentFile().mkdirs();
					// A .png name gives PNG and anything else JPEG. The quality of 90 applies to
					// JPEG only, as PNG is lossless.
					Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
					FileOutputStream out = new FileOutputStream(file);
					try {
						bitmap.compress(format, 90, out);
					} finally {
						// finally closes the stream even if compress throws.
						out.close();
					}
					MediaScannerConnection.scanFile(appContext, new String[] { file.getAbsolutePath() }, null, null);
				} catch (IOException e) {
					printStatement(CLASS_NAME, "savePictureInGallery: " + e.getMessage());
					// Removing a partial file lets a later call retry, since the exists check
					// would skip it otherwise.
					file.delete();
				}
			}
		}).start();
	}

	/**
	 * Gives the view the tiled texture background.
	 */
	public static void setTextureBackground(View view) {
		// Decodes the resource anew on every call. REPEAT tiles it in both directions instead of
		// stretching it.
		BitmapDrawable texture = new BitmapDrawable(view.getResources(), BitmapFactory.decodeResource(view.getResources(), R.drawable.texture_bg));
		texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		view.setBackgroundDrawable(texture);
	}
}
