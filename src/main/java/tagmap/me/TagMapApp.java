/*
 * Sets up process-wide state when the application starts and launches the background sync
 * services. Other classes read the preferences, the database and the web service through
 * TagMapApp's statics, so these are null until onCreate has run. getDatabase always reaches the
 * writable database through DatabaseHelper with the stored application instance.
 * getInstanceWebService returns the one WebService built in onCreate.
 */
package tagmap.me;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obromex.tagmap.database.DatabaseHelper;
import com.obromex.tagmap.net.WebService;
import com.obromex.tagmap.preferences.TMSyncDateTimePreferences;
import com.obromex.tagmap.preferences.TMUserPreferences;
import com.obromex.tagmap.services.AdminTagSyncService;
import com.obromex.tagmap.services.LocationSyncServiceN;
import com.obromex.tagmap.services.UserDataSyncServices;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.webimageloader.ext.ImageLoaderApplication;

/**
 * Application class: holds the preference stores, the shared database and the web service, and
 * starts the sync services.
 */
public class TagMapApp extends ImageLoaderApplication {

	public static TMUserPreferences tmUserPreferences;
	public static TMSyncDateTimePreferences tmSyncDateTimePreferences;

	/**
	 * Set first in onCreate because getDatabase passes it to DatabaseHelper; a getDatabase call
	 * made before onCreate would pass null.
	 */
	private static TagMapApp instance;
	private static WebService webService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The preferences come first: opening the database may upgrade it, which resets them.
		tmUserPreferences = new TMUserPreferences(this);
		tmSyncDateTimePreferences = new TMSyncDateTimePreferences(this);
		webService = new WebService(this);

		// The location sync service starts on every launch; the user-data sync starts only when
		// TMCommonUtility reports a registered user.
		startService(new Intent(this, LocationSyncServiceN.class));
		if (TMCommonUtility.isRegisteredUser()) {
			startService(new Intent(this, UserDataSyncServices.class));
		}
		// The flag is cleared right after the admin tag sync is started, so later launches skip
		// that service while the flag stays false.
		if (tmUserPreferences.isFirstTime()) {
			startService(new Intent(this, AdminTagSyncService.class));
			tmUserPreferences.setFirstTime(false);
		}
	}

	/**
	 * The single shared writable database; opened on first use, also from background threads.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		// The method is synchronized on the TagMapApp class, so concurrent first calls from
		// different threads open the database one after another.
		return DatabaseHelper.getInstance(instance).getWritableDatabase();
	}

	public static WebService getInstanceWebService() {
		return webService;
	}
}
