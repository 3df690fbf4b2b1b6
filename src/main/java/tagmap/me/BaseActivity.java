package tagmap.me;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;

/**
 * Super class of the app's screens, with the checks they share.
 */
public class BaseActivity extends FragmentActivity {

	protected boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	protected boolean isOnline(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	protected int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
