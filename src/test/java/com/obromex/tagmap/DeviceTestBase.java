/*
 * Base class for the Robolectric tests in this package. Before each test it drops the database
 * helper singleton and prepares the device: permissions granted, a package installed, GPS on and a
 * last known location at LAT/LNG. Its static helpers register users through the app's own
 * WebService and sign this device in by passing the login answer to LoginDataParser. waitFor
 * repeatedly runs the main looper until a condition holds, and the tests use it to wait for
 * answers from background work.
 */
package com.obromex.tagmap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obromex.tagmap.database.DatabaseHelper;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.LoginDataParser;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tagmap.me.TagMapApp;

/**
 * The device's part for the app's tests: permissions granted, a location fix, the Play Services
 * package present, a fresh database; and waiting for the app's background work against the stub
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {

	/**
	 * The device's last known location, and the position sent for every user registered or signed
	 * in here, so all test users stand at the same spot.
	 */
	public static final double LAT = -15.95, LNG = -5.7;
	/**
	 * Static and shared across tests, so two emails made in the same nanosecond still differ.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	@Before
	public void setUpDevice() throws Exception {
		// A device starts each run with a new process; the database helper is a static singleton.
		Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// Setting the static field to null makes the next TagMapApp.getDatabase() build a new
		// helper instead of reusing the one from the previous test.
		instance.set(null, null);

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A bare PackageInfo that carries only the package name is enough for the package manager
		// to report the package as installed.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		// Stamped with the current time so the location counts as recent.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the main looper until the condition holds, while background tasks talk to the server. */
	public static void waitFor(Callable<Boolean> condition) {
		// A twenty-second budget in wall-clock time, because the server calls run on real threads
		// rather than on the paused looper.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Each round runs the main thread's pending work, so results posted back from
				// background threads are delivered, then sleeps 20 ms so those threads can
				// progress.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// One more drain after success, so work queued on the main thread by the change the
		// condition saw has also run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String uniqueEmail() {
		// Nanoseconds plus the counter give a new address each call, so a registration never
		// collides with an earlier one.
		return "user" + System.nanoTime() + "x" + counter.incrementAndGet() + "@mail.example";
	}

	/** Registers another user on the server, as that user's own app would, and returns the id. */
	public static int registerOtherUser(String name, char gender, int age, String email, String tags,
			double lat, double lng) throws Exception {
		String answer = TagMapApp.getInstanceWebService().postData(
				URLNameValuePairBuilder.NewUser.functionRegisterUser,
				URLNameValuePairBuilder.NewUser.setRegisterUserParameter(name, gender, age, email, "secret1",
						"", "", tags, "other-device", "", "a", lat, lng));
		// The register answer is JSON whose UserId field holds the new user's id.
		return new JSONObject(answer).getInt("UserId");
	}

	/** Registers a user on the server and signs this device in as that user, as SignInActivity does. */
	public static int signInNewUser(String name, char gender, int age, String tags) throws Exception {
		String email = uniqueEmail();
		int id = registerOtherUser(name, gender, age, email, tags, LAT, LNG);
		String answer = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Users.functionUserLogin,
				URLNameValuePairBuilder.Users.setUserLoginParam(email, "secret1", "this-device", "", "a", LAT, LNG));
		// Email and password are stored before the answer is parsed; the login call itself stores
		// neither.
		TagMapApp.tmUserPreferences.setEMAIL(email);
		TagMapApp.tmUserPreferences.setPASSWORD("secret1");
		new LoginDataParser(null).getParsedUserResult(answer);
		return id;
	}
}
