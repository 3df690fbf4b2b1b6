/*
 * Starts whatever activity the manifest names as launcher, the way a device launch would, on top
 * of DeviceTestBase's device setup, and reports what appears. The visible texts go to the console,
 * and the decor view is drawn into a bitmap. A dialog that is showing is drawn over the dimmed
 * screen before the PNG is written. Nothing is asserted beyond the launch succeeding.
 */
package com.obromex.tagmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the device's part from DeviceTestBase, then the manifest's launcher activity
 * as a device opens it; prints the screen's texts and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends DeviceTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is looked up from the launch intent's component, so the test follows the
		// manifest without naming the activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs work the activity posted during setup, such as showing a dialog, before the screen
		// is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + launcher.getName());
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size; native graphics mode gives it real
		// dimensions.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			System.out.println("Dialog on top:");
			printTexts(top);
			// Half-transparent black dims the screen, then the canvas moves by half the size
			// difference so the dialog is drawn centred on it.
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	private static void printTexts(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, so input boxes still show up in the output.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (text.isShown() && shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
