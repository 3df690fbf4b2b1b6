/*
 * Shows the signed-in user's profile from values held in TagMapApp.tmUserPreferences and lets the
 * user edit it, delete the account, log out or open help. setupData redraws every view from those
 * preferences only, so each network path first lets LoginDataParser store the reply and then calls
 * setupData again. AsyncTaskMyProfile carries one of four process names chosen when it is built.
 * onResume starts a silent load when the last profile sync is older than five minutes, a pull
 * gesture starts a refresh, and the confirm dialogs start logout or delete. A confirmed logout or
 * delete resets local data and finishes the activity.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obromex.tagmap.bean.SyncDateBean;
import com.obromex.tagmap.database.DatabaseHelper;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.LoginDataParser;
import com.obromex.tagmap.services.AdminTagSyncService;
import com.obromex.tagmap.services.MessageSyncServices;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.MapUtility;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.sessionm.api.SessionM;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

public class MyProfileViewActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

	private static String TAG = MyProfileViewActivity.class.getSimpleName();

	/**
	 * Process names decide, in every phase of AsyncTaskMyProfile, which dialog, request and result
	 * handler apply; they are compared ignoring case.
	 */
	final private String PROCESS_LOAD_PROFILE_DETAIL = "load_profile_detail";
	final private String PROCESS_REFRESH_PROFILE_DETAIL = "refresh_profile_detail";
	final private String PROCESS_LOGOUT_USER = "logout_user";
	final private String PROCESS_DELETE_USER = "delete_user";

	private Activity context;
	private PullToRefreshScrollView profileRefreshScrollView;
	/**
	 * Read once in onCreate and not refreshed afterwards; the logout request sends its latitude
	 * and longitude.
	 */
	private Location myLocation;

	/**
	 * Milliseconds (300000 = 5 minutes) that must pass since the stored sync time before onResume
	 * reloads the profile from the server.
	 */
	private static final long PROFILE_SYNC_INTERVAL = 300000;

	private SquaredImageView imgUserPic;
	private TextView tvUserInfo;
	private TextView tvUserTags;
	private TextView tvUserDesc;
	private TextView tvPicCounts;

	private ImageButton btnEdit;
	private ImageButton btnDelete;
	private ImageButton btnLogout;
	private ImageButton btnHelp;

	/**
	 * Request code for the edit screen, matched in onActivityResult.
	 */
	private static final int GET_UPDATE_CODE = 1;

	/**
	 * Tag text saved just before the edit screen opens, so onActivityResult can tell whether the
	 * tags grew.
	 */
	private String oldTag = "";

	/**
	 * Handle that resetUserData passes to DatabaseHelper.dropDatabase on logout or delete.
	 */
	private SQLiteDatabase db;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A custom title must be requested before the content view is set; setFeatureInt below
		// then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		context = this;

		myLocation = TagMapApp.tmUserPreferences.getLocation();

		db = TagMapApp.getDatabase();

		setContentView(R.layout.activity_view_profile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_title_bar);

		TextView screenTitle = (TextView) findViewById(R.id.title_bar_textViewTitle);
		screenTitle.setText("My Profile");

		setupView();
		// Draws from cached preferences at once; onResume calls setupData again, so a first start
		// draws twice.
		setupData();
	}

	@Override
	protected void onDestroy() {
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}

	private void setupView() {
		profileRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.profile_pull_refresh_scrollview);

		imgUserPic = (SquaredImageView) findViewById(R.id.view_profile_imageViewUserPic);
		tvUserInfo = (TextView) findViewById(R.id.view_profile_textViewUserInfo);
		tvUserTags = (TextView) findViewById(R.id.view_profile_textView_UserTags);
		tvUserDesc = (TextView) findViewById(R.id.view_profile_textViewUserDesc);
		tvPicCounts = (TextView) findViewById(R.id.view_profile_textViewPicCount);

		btnEdit = (ImageButton) findViewById(R.id.view_profile_imageButtonMessage);
		btnDelete = (ImageButton) findViewById(R.id.view_profile_imageButtonFavorites);
		btnLogout = (ImageButton) findViewById(R.id.view_profile_imageButtonAddFriend);
		btnHelp = (ImageButton) findViewById(R.id.view_profile_imageButtonHelp);

		LinearLayout layoutTabBar = (LinearLayout) findViewById(R.id.layout_tabbar);
		TMCommonUtility.setTextureBackground(layoutTabBar);

		btnHelp.setVisibility(View.VISIBLE);

		// The icons set here, together with onClick, decide what each of these buttons does.
		btnEdit.setImageResource(R.drawable.ic_edit);
		btnDelete.setImageResource(R.drawable.ic_delete);
		btnLogout.setImageResource(R.drawable.ic_logout);

		// The activity itself handles the pull-to-refresh and the clicks of all four buttons.
		profileRefreshScrollView.setOnRefreshListener(this);
		btnEdit.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		btnHelp.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws from preferences whenever the screen returns, for example from the picture
		// viewer.
		setupData();

		// Example: if the stored sync stamp is 400000 ms old, 400000 > 300000 and a load runs; the
		// load shows no progress dialog.
		if (isSyncNeed()) {

			try {
				// If encodeSyncTimes throws, no request starts and only the stack trace is
				// printed.
				new AsyncTaskMyProfile(PROCESS_LOAD_PROFILE_DETAIL,
						encodeSyncTimes()).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

		// A pull refresh runs whatever the sync interval, and its result handler does not stamp
		// the sync time.
		try {
			new AsyncTaskMyProfile(PROCESS_REFRESH_PROFILE_DETAIL,
					encodeSyncTimes()).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setupData() {

		String userInfo = "";
		// An age of 0 is shown as the word Age instead of a number.
		if (TagMapApp.tmUserPreferences.getAGE() == 0) {
			userInfo = TagMapApp.tmUserPreferences.getNAME()
					+ "\n"
					+ TagMapApp.tmUserPreferences.getGENDER()
					+ ", "
					+ "Age"
					+ "\nVisibility : "
					+ TagMapApp.tmUserPreferences.getVISIBILITYTYPE();
		} else {
			userInfo = TagMapApp.tmUserPreferences.getNAME()
					+ "\n"
					+ TagMapApp.tmUserPreferences.getGENDER()
					+ ", "
					+ TagMapApp.tmUserPreferences.getAGE()
					+ "\nVisibility : "
					+ TagMapApp.tmUserPreferences.getVISIBILITYTYPE();

		}
		tvUserInfo.setText(userInfo);
		TMCommonUtility.addSpanTagText(context, tvUserTags,
				TagMapApp.tmUserPreferences.getTag());
		tvUserDesc.setText(TagMapApp.tmUserPreferences.getDESC());

		// The image preference holds comma-separated file names and only the first is loaded here.
		// An empty preference splits into one empty element, so picNames[0] still exists.
		String picNames[] = TagMapApp.tmUserPreferences.getIMAGEURL().split(",");

		// Placeholder and error drawables are chosen by gender, so a missing or failing picture
		// shows the matching default.
		if (MapUtility.isFemale(TagMapApp.tmUserPreferences.getGENDER())) {

			Picasso.with(context)
					.load("http://web.pinboard.example/user_images/" + picNames[0])
					.placeholder(R.drawable.profile_pic_default_female_border)
					.error(R.drawable.profile_pic_default_female_border)
					.into(imgUserPic);
		} else {

			Picasso.with(context).load("http://web.pinboard.example/user_images/" + picNames[0])
					.placeholder(R.drawable.profile_pic_default_male_border)
					.error(R.drawable.profile_pic_default_male_border)
					.into(imgUserPic);
		}

		// Re-attached on every setupData; passes the whole comma list and the gender to the
		// picture viewer.
		imgUserPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pictureView = new Intent(context,
						PictureViewActivity.class);
				pictureView.putExtra(PictureViewActivity.KEY_PIC_NAMES,
						TagMapApp.tmUserPreferences.getIMAGEURL());
				pictureView.putExtra(
						PictureViewActivity.KEY_GENDER,
						TagMapApp.tmUserPreferences.getGENDER());
				startActivity(pictureView);
			}
		});

		// Tests the raw string rather than picNames.length, because an empty string still splits
		// into one element; for example "a.jpg,b.jpg" shows 1/2.
		if (TagMapApp.tmUserPreferences.getIMAGEURL().length() > 0) {
			tvPicCounts.setText("1/" + picNames.length);
			tvPicCounts.setVisibility(View.VISIBLE);
		} else {
			tvPicCounts.setText("No Picture");
			tvPicCounts.setVisibility(View.INVISIBLE);
		}

	}

	private boolean isSyncNeed() {
		// If the stored time is 0, the difference is the whole current time, which exceeds the
		// interval, so a load runs.
		return (System.currentTimeMillis() - TagMapApp.tmUserPreferences
				.getSyncTime()) > PROFILE_SYNC_INTERVAL;
	}

	private void showDeleteAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you sure you want to delete your account?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Uses the one-argument constructor because delete sends no sync times.
				new AsyncTaskMyProfile(PROCESS_DELETE_USER).execute();
			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showLogoutAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you sure you want to logout?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				new AsyncTaskMyProfile(PROCESS_LOGOUT_USER).execute();
			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {

		// Separate ifs rather than else-if. A view matches at most one button, so a click runs one
		// action.
		if (v.equals(btnEdit)) {
			// A user who is not registered gets a login prompt instead of the edit screen.
			if (TMCommonUtility.isRegisteredUser()) {

				oldTag = TagMapApp.tmUserPreferences.getTag();

				Intent intent = new Intent(context,
						CreateEditProfileActivity.class);
				startActivityForResult(intent, GET_UPDATE_CODE);
			} else {
				TMCommonUtility.showLoginAlert(context);
			}
		}

		if (v.equals(btnDelete)) {
			showDeleteAlert();

		}

		if (v.equals(btnLogout)) {
			showLogoutAlert();

		}
		if (v.equals(btnHelp)) {
			String url = "http://pinboard.example/help";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);

		}
	}

	/**
	 * Builds a JSON array with one object per sync category, Profile then Tags, each made by
	 * SyncDateBean.getJSONObject from its stored date-time. The string is sent as SyncDateTimes by
	 * both the load and the refresh requests.
	 */
	private String encodeSyncTimes() throws JSONException {
		String SyncTimes = "";

		ArrayList<SyncDateBean> syncList = new ArrayList<SyncDateBean>();

		syncList.add(new SyncDateBean("Profile",
				TagMapApp.tmSyncDateTimePreferences.getUserDataSyncDateTime()));
		syncList.add(new SyncDateBean("Tags",
				TagMapApp.tmSyncDateTimePreferences.getTagSyncDateTime()));

		JSONArray jsArray = new JSONArray();
		for (int i = 0; i < syncList.size(); i++) {
			jsArray.put(syncList.get(i).getJSONObject());

		}
		SyncTimes = jsArray.toString();
		TMCommonUtility.printStatement(TAG, "Final Sync String = " + SyncTimes);

		return SyncTimes;
	}

	/**
	 * If the success flag is 1, the answer is stored in the preferences, as the pull to refresh
	 * does, the sync time is stamped, and the views are redrawn from them; otherwise the server's
	 * "error" text is toasted. A missing or non-numeric "success" is logged and shows nothing.
	 */
	private void getProfileData(String result) {
		try {
			JSONObject mainJsonObject = new JSONObject(result);
			int success = mainJsonObject.getInt("success");

			if (success == 1) {
				new LoginDataParser(context).getParsedUserRefreshResult(result);
				TagMapApp.tmUserPreferences.setSyncTime(System.currentTimeMillis());
				setupData();
			} else {
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same path as getProfileData but leaves the sync time untouched, so a pull refresh does not
	 * restart the five-minute window checked in onResume.
	 */
	private void getRefreshProfileData(String result) {
		try {
			JSONObject mainJsonObject = new JSONObject(result);
			int success = mainJsonObject.getInt("success");

			if (success == 1) {
				// The parser must store the response before setupData, which reads only
				// preferences.
				new LoginDataParser(context).getParsedUserRefreshResult(result);
				setupData();
			} else {
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads success as text, trimmed and compared to "1", so a numeric 1 and a quoted "1" are both
	 * accepted.
	 */
	private void getLogoutUserResult(String response) {

		try {
			JSONObject mainJsonObject = new JSONObject(response);
			if (mainJsonObject.getString("success").trim()
					.equalsIgnoreCase("1")) {
				// Local data is reset only after the server confirms the logout; an error reply
				// only shows the server's text.
				resetUserData();
				TMCommonUtility.showToast(context,
						"Logout successfully.");
				finish();
				// Only the logout path unregisters from GCM; the delete path does not.
				GCMRegistrar.unregister(context);
			}// if
			else {
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getDeleteUserResult(String response) {

		try {
			JSONObject mainJsonObject = new JSONObject(response);
			if (mainJsonObject.getString("success").trim()
					.equalsIgnoreCase("1")) {
				resetUserData();
				TMCommonUtility.showToast(context,
						"Your profile deleted successfully.");
				finish();
			}// if
			else {
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by logout and delete. Preferences are not cleared here; only the two services and the
	 * local database are touched.
	 */
	private void resetUserData() {
		stopService(new Intent(MyProfileViewActivity.this,
				MessageSyncServices.class));
		DatabaseHelper.dropDatabase(db); // Remove all data base data.
		startService(new Intent(context, AdminTagSyncService.class)); // Start
																		// service.
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case GET_UPDATE_CODE:

			// Only RESULT_OK redraws the profile; a cancelled edit leaves the views as they were.
			if (resultCode == RESULT_OK) {

				// Update View
				setupData();

				// Compares lengths, not contents: an old tag text of 10 characters and a new one
				// of 14 log the addtag action and show an achievement. Replacing a tag with a
				// longer one also counts.
				if (TagMapApp.tmUserPreferences.getTag().length() > oldTag
						.length()) {

					SessionM.getInstance().logAction("addtag");
					SessionM.getInstance().presentActivity(
							SessionM.ActivityType.ACHIEVEMENT);
				}

			}
			break;
		}

	}

	/**
	 * Runs one network operation named by ProcessName. onPreExecute prepares the dialog,
	 * doInBackground posts the request through the app's web service, and onPostExecute sends the
	 * reply to the matching handler. Replies "-1" and "-2" are handled as server-busy and
	 * no-connection results.
	 */
	private class AsyncTaskMyProfile extends AsyncTask<Void, Void, String> {

		String ProcessName;
		ProgressDialog pleaseWaitDialog;
		String SyncDateTimes;

		/**
		 * For logout and delete, which send no sync times.
		 */
		public AsyncTaskMyProfile(String processName) {
			this.ProcessName = processName;
		}

		public AsyncTaskMyProfile(String processName, String syncDateTimes) {
			this.ProcessName = processName;
			SyncDateTimes = syncDateTimes;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pleaseWaitDialog = new ProgressDialog(context);
			// Cancelling the dialog with back cancels the task; onCancelled then dismisses the
			// dialog.
			pleaseWaitDialog.setCanceledOnTouchOutside(false);
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					AsyncTaskMyProfile.this.cancel(true);

				}
			});

			// Load and refresh show no progress dialog; refresh relies on the pull indicator
			// instead.
			if (ProcessName.equalsIgnoreCase(PROCESS_LOAD_PROFILE_DETAIL)) {

			} else if (ProcessName
					.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL)) {

			} else if (ProcessName.equalsIgnoreCase(PROCESS_LOGOUT_USER)) {
				pleaseWaitDialog
						.setMessage("Trying Logout...");
				pleaseWaitDialog.show();
			} else if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_USER)) {
				pleaseWaitDialog.setMessage("Deleting Account...");
				pleaseWaitDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty if the process name matches none of the four branches.
			String response = "";
			if (ProcessName.equalsIgnoreCase(PROCESS_LOAD_PROFILE_DETAIL)) {
				response = TagMapApp.getInstanceWebService().postData(
						URLNameValuePairBuilder.UpdateUser.functionSyncUserData,
						URLNameValuePairBuilder.UpdateUser.setSyncUserDataParameter(
								TagMapApp.tmUserPreferences.getUserID(),
								SyncDateTimes));
			} else if (ProcessName
					.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL)) {
				response = TagMapApp
						.getInstanceWebService()
						.postData(
								URLNameValuePairBuilder.UpdateUser.functionSyncUserData,
								URLNameValuePairBuilder.UpdateUser
										.setSyncUserDataParameter(
												TagMapApp.tmUserPreferences
														.getUserID(),
												SyncDateTimes));
			} else if (ProcessName.equalsIgnoreCase(PROCESS_LOGOUT_USER)) {

				// Sends the user id, the device id and the location read in onCreate.
				response = TagMapApp.getInstanceWebService().postData(
						URLNameValuePairBuilder.Users.functionUserLogout,
						URLNameValuePairBuilder.Users.setUserLogoutParam(
								TagMapApp.tmUserPreferences.getUserID(),
								TMCommonUtility.getDeviceId(context),
								myLocation.getLatitude(),
								myLocation.getLongitude()));

			} else if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_USER)) {
				response = TagMapApp.getInstanceWebService()
						.postData(
								URLNameValuePairBuilder.Users.functionUserDelete,
								URLNameValuePairBuilder.Users
										.setUserDeleteParameter(TagMapApp.tmUserPreferences
												.getUserID()));
			}

			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			pleaseWaitDialog.dismiss();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// The error codes are checked before the process name, so every process gets the same
			// toast and no result handler runs.
			if (result.equals("-1")) {
				if (pleaseWaitDialog != null)
					pleaseWaitDialog.dismiss();
				// Stop the pull-to-refresh indicator on failure too.
				if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL))
					profileRefreshScrollView.onRefreshComplete();
				TMCommonUtility.showToast(context,
						"Server is busy. Please Try Again.");
			} else if (result.equals("-2")) {
				if (pleaseWaitDialog != null)
					pleaseWaitDialog.dismiss();
				if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL))
					profileRefreshScrollView.onRefreshComplete();
				TMCommonUtility.showToast(context,
						"Check your Internet Connection.");
			} else if (ProcessName
					.equalsIgnoreCase(PROCESS_LOAD_PROFILE_DETAIL)) {
				getProfileData(result);
			} else if (ProcessName
					.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL)) {
				getRefreshProfileData(result);
				// Called after the handler, so the indicator stops once the views have been
				// redrawn.
				profileRefreshScrollView.onRefreshComplete();
			} else if (ProcessName.equalsIgnoreCase(PROCESS_LOGOUT_USER)) {
				getLogoutUserResult(result);
				// Dismissed after the handler; on success finish has already been requested by
				// then.
				if (pleaseWaitDialog != null) {
					pleaseWaitDialog.dismiss();
				}
			} else if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_USER)) {
				getDeleteUserResult(result);
				if (pleaseWaitDialog != null)
					pleaseWaitDialog.dismiss();
			}

		}

	}

}
