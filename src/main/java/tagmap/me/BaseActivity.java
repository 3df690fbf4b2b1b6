/*
 * Gives every screen of the app shared helpers for email checks, network state and screen width.
 */
package tagmap.me;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;

import com.obromex.tagmap.net.WebService;

/**
 * Super class of the app's screens, with the checks they share.
 */
public class BaseActivity extends FragmentActivity {

	protected boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	protected boolean isOnline(Context context) {
		// Builds a new WebService for each check and returns its answer.
		return new WebService(context).isOnline();
	}

	protected int getScreenWidth() {
		// In pixels, for the current orientation.
		return getResources().getDisplayMetrics().widthPixels;
	}
}
