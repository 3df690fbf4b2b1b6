/*
 * Signs a user in with email and password, offers a forgotten-password request, and after a
 * successful login runs a message and contact sync before handing off to a background service. A
 * click on the button or Enter in the password field validates the input into the Email and
 * Password fields. It then starts an AsyncTaskLogin tagged with a process name, which posts the
 * matching request off the main thread and routes the reply back through onPostExecute. Push
 * registration runs in onCreate, so a push ID that is already stored can go out with the login
 * request.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.obromex.tagmap.bean.SyncDateBean;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.LoginDataParser;
import com.obromex.tagmap.parser.MessageDataSyncParser;
import com.obromex.tagmap.services.MessageSyncServices;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

public class SignInActivity extends BaseActivity implements OnClickListener, OnKeyListener {

	// GCM sender (project) id
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Holds this activity so the inner listeners and the task can use it as a Context.
	 */
	private Activity context;

	/**
	 * Read once in onCreate from stored preferences; its latitude and longitude are sent with
	 * every login request.
	 */
	private Location myLocation;

	private EditText etLoginEmail, etLoginPassword;
	private TextView tvforgotPassword;
	private Button btnSighIn;

	/**
	 * Filled by isValidInput from the trimmed text fields and read by the login task and
	 * getUserLoginInfo, so validation must run before a login task starts.
	 */
	private String Email;
	private String Password;

	private static String TAG = "SignInActivity";

	/**
	 * These process names select which request AsyncTaskLogin sends and how it labels and handles
	 * the reply; they are compared ignoring case.
	 */
	private final String USER_LOGIN_PROCESS = "user_login";
	private final String USER_FORGOT_PASSWORD_PROCESS = "forgot_password";
	private final String MESSAGE_SYNC_PROCESS = "message_sync";

	private static Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The custom title must be requested before the content view is set; setFeatureInt after
		// setContentView then fills it with the shared title bar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		context = this;

		EasyTracker.getInstance().setContext(getApplicationContext());

		tracker = EasyTracker.getTracker();

		this.myLocation = TagMapApp.tmUserPreferences.getLocation();

		setContentView(R.layout.activity_sign_in);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);

		((TextView) findViewById(R.id.title_bar_textViewTitle)).setText(R.string.sign_in_title);

		// SENDER_ID is a non-null literal, so this check passes as the code stands and throws only
		// if the constant is null.
		checkNotNull(SENDER_ID, "PROJECT_ID");
		registerPushNotification();
		setupView(savedInstanceState);
		setupData();
	}

	private void setupView(Bundle savedInstanceState) {
		etLoginEmail = (EditText) findViewById(R.id.sign_in_editTextEmail);
		etLoginPassword = (EditText) findViewById(R.id.sign_in_editTextPassword);
		btnSighIn = (Button) findViewById(R.id.sign_in_buttonSignIn);
		tvforgotPassword = (TextView) findViewById(R.id.sign_in_textViewForgotPassword);
		btnSighIn.setOnClickListener(this);
		etLoginPassword.setOnKeyListener(this);
		tvforgotPassword.setOnClickListener(this);
	}

	private void setupData() {

	}

	@Override
	protected void onDestroy() {
		// Lets the GCM helper release what it holds for this activity before the activity itself
		// is torn down.
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The button and the forgot-password text share this listener, so the clicked view is
		// matched against each field.
		if (v.equals(btnSighIn)) {
			tracker.sendEvent("ui_action", "SignIn_Clicked", "SighIn", 5L);
			FlurryAgent.logEvent("SignIn_Clicked");

			// The login starts only when validation passes; a failed check has already focused the
			// field and shown a toast.
			if (isValidInput())
				new AsyncTaskLogin(USER_LOGIN_PROCESS).execute();
		}
		if (v.equals(tvforgotPassword)) {
			showForgotPasswordAlert();
		}
	}

	private boolean isValidInput() {

		// Checks run in the order email empty, email format, password empty, and stop at the first
		// failure, so only one toast shows; for example, a blank email with a blank password
		// reports only the email.
		Boolean isValid = true;

		Email = etLoginEmail.getText().toString().trim();
		Password = etLoginPassword.getText().toString().trim();

		if (Email.length() == 0) {
			isValid = false;
			etLoginEmail.requestFocus();
			TMCommonUtility.showToast(context, "Enter your email address.");
		} else if (!isEmailValid(Email)) {
			isValid = false;
			etLoginEmail.requestFocus();
			TMCommonUtility.showToast(context, "Enter valid email address.");
		} else if (Password.length() == 0) {
			isValid = false;
			etLoginPassword.requestFocus();
			TMCommonUtility.showToast(context, "Enter your password.");
		}

		return isValid;
	}

	/**
	 * Starts the sync task with the current sync times; if building them throws a JSON error, it
	 * is printed and no sync starts.
	 */
	public void refreshMsgContact() {
		try {
			new AsyncTaskLogin(MESSAGE_SYNC_PROCESS, Email, encodeSyncTimes()).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a JSON array of two entries, Messages first and then Contacts, each from its stored
	 * last-sync time, and returns it as text for the sync request.
	 */
	private String encodeSyncTimes() throws JSONException {

		ArrayList<SyncDateBean> list = new ArrayList<SyncDateBean>();
		list.add(new SyncDateBean("Messages", TagMapApp.tmSyncDateTimePreferences.getMessageSyncDateTime()));
		list.add(new SyncDateBean("Contacts", TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));

		JSONArray jsArray = new JSONArray();

		for (int i = 0; i < list.size(); i++) {
			jsArray.put(list.get(i).getJSONObject());
		}

		TMCommonUtility.printStatement(TAG, "Final Sync String = " + jsArray.toString());

		return jsArray.toString();
	}

	private void getUserLoginInfo(String response) {
		try {
			// The reply is a success only when its success value, trimmed, equals 1, so " 1 "
			// passes; a missing key or a non-JSON reply throws JSONException and shows the
			// server-busy toast.
			JSONObject jobj = new JSONObject(response);
			if (jobj.getString("success").trim().equalsIgnoreCase("1")) {
				TMCommonUtility.hideSoftKeyboard(context);
				// Credentials are stored and the reply is handed to LoginDataParser before
				// refreshMsgContact starts the sync, whose request reads the user ID from stored
				// preferences.
				TagMapApp.tmUserPreferences.setEMAIL(Email);
				TagMapApp.tmUserPreferences.setPASSWORD(Password);
				new LoginDataParser(context).getParsedUserResult(response);
				refreshMsgContact();
			} else {
				TMCommonUtility.showToast(context, "The email id or password you entered is incorrect.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
		}
	}

	private void checkForgotPasswordResult(String response) {
		try {
			// Uses the same trimmed success-equals-1 rule as login, with one toast for a sent link
			// and another for an unknown address.
			JSONObject jobj = new JSONObject(response);
			if (jobj.getString("success").trim().equalsIgnoreCase("1")) {
				TMCommonUtility.showToast(context, "Reset password link has been sent to your Email address.");
			} else {
				TMCommonUtility.showToast(context, "No account found with this email address.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
		}
	}

	/**
	 * One task class serves all three requests: ProcessName picks the branch in each callback, and
	 * email and syncDateTimes are set only by the constructors that take them.
	 */
	private class AsyncTaskLogin extends AsyncTask<Void, Void, String> {
		ProgressDialog pleaseWaitDialog;
		String ProcessName;
		String email;
		String syncDateTimes;

		public AsyncTaskLogin(String ProcessName) {
			this.ProcessName = ProcessName;
		}

		public AsyncTaskLogin(String ProcessName, String email) {
			this.ProcessName = ProcessName;
			this.email = email;
		}

		public AsyncTaskLogin(String ProcessName, String email, String syncDateTimes) {
			this.ProcessName = ProcessName;
			this.email = email;
			this.syncDateTimes = syncDateTimes;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pleaseWaitDialog = new ProgressDialog(context);
			pleaseWaitDialog.setCanceledOnTouchOutside(false);
			pleaseWaitDialog.show();

			// The dialog is shown before its message is set, and only the sync dialog is made
			// non-cancelable, so Back cannot abort a sync once login has succeeded.
			if (ProcessName.equalsIgnoreCase(USER_LOGIN_PROCESS))
				pleaseWaitDialog.setMessage("Logging in...");
			if (ProcessName.equalsIgnoreCase(USER_FORGOT_PASSWORD_PROCESS))
				pleaseWaitDialog.setMessage("Please wait...");
			if (ProcessName.equalsIgnoreCase(MESSAGE_SYNC_PROCESS)) {
				pleaseWaitDialog.setMessage("Syncing...");
				pleaseWaitDialog.setCancelable(false);
			}
			// Cancelling the dialog, which Back can do for login and forgot password, cancels the
			// task with interrupt, so onCancelled runs instead of onPostExecute.
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AsyncTaskLogin.this.cancel(true);
				}
			});

		}

		@Override
		protected String doInBackground(Void... params) {
			// Exactly one branch below matches a known ProcessName; with none matched, the empty
			// string is returned.
			String response = "";
			if (ProcessName.equalsIgnoreCase(USER_LOGIN_PROCESS))
				response = TagMapApp
						.getInstanceWebService()
						.postData(
								URLNameValuePairBuilder.Users.functionUserLogin,
								URLNameValuePairBuilder.Users.setUserLoginParam(Email, Password, TMCommonUtility.getDeviceId(context),
										TagMapApp.tmUserPreferences.getPushID(), "a", myLocation.getLatitude(),
										myLocation.getLongitude()));
			if (ProcessName.equalsIgnoreCase(USER_FORGOT_PASSWORD_PROCESS))
				response = TagMapApp
						.getInstanceWebService()
						.postData(URLNameValuePairBuilder.Users.functionForgotPassword,
								URLNameValuePairBuilder.Users.setForgotPasswordParam(TMCommonUtility.getDeviceId(context), email));

			// The sync reply is parsed here on the background thread whenever it is non-empty,
			// before onPostExecute runs on the main thread.
			if (ProcessName.equalsIgnoreCase(MESSAGE_SYNC_PROCESS)) {
				response = TagMapApp
						.getInstanceWebService()
						.postData(
								URLNameValuePairBuilder.Messages.functionSyncMessages,
								URLNameValuePairBuilder.Messages.setSyncMessagesParameter(TagMapApp.tmUserPreferences.getUserID(), syncDateTimes));
				if (response != null && response.length() > 0)
					new MessageDataSyncParser(context).parseData(response);

			}

			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled sync still starts the sync service and closes this screen, the same end
			// as a finished sync; cancelled login or forgot-password tasks do nothing more.
			if (ProcessName.equalsIgnoreCase(MESSAGE_SYNC_PROCESS)) {
				context.startService(new Intent(context, MessageSyncServices.class));
				finish();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The replies "-1" and "-2" are checked before the process name, so they give the same
			// toasts for every process, and a sync that returns one of them leaves this screen
			// open.
			if (result.equals("-1")) {
				pleaseWaitDialog.dismiss();
				TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
			} else if (result.equals("-2")) {
				pleaseWaitDialog.dismiss();
				TMCommonUtility.showToast(context, "Check your Internet Connection.");
			} else if (ProcessName.equalsIgnoreCase(USER_LOGIN_PROCESS)) {
				pleaseWaitDialog.dismiss();
				getUserLoginInfo(result);
			} else if (ProcessName.equalsIgnoreCase(USER_FORGOT_PASSWORD_PROCESS)) {
				// Forgot password handles its reply before dismissing the dialog, whereas the
				// other branches dismiss first.
				checkForgotPasswordResult(result);
				pleaseWaitDialog.dismiss();
			} else if (ProcessName.equalsIgnoreCase(MESSAGE_SYNC_PROCESS)) {
				pleaseWaitDialog.dismiss();
				// A finished sync hands further syncing to MessageSyncServices and closes this
				// screen.
				context.startService(new Intent(context, MessageSyncServices.class));
				finish();
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only the key-down of Enter is consumed, and it triggers the same validated login as the
		// button; key-up and other keys return false so the field handles them.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			if (isValidInput())
				new AsyncTaskLogin(USER_LOGIN_PROCESS).execute();
			return true;
		}
		return false;
	}

	private void showForgotPasswordAlert() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Forgot Password");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.layout_forgot_password_alert, null);

		alert.setView(dialoglayout);

		final EditText etEmail = (EditText) dialoglayout.findViewById(R.id.forgot_password_editTextEmail);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The dialog's email is not trimmed, unlike the sign-in email, and goes to the
				// task's own email field rather than Email; the alert closes on any button, so a
				// validation toast shows after it is gone.
				String value = etEmail.getText().toString();
				if (value.length() == 0) {
					etEmail.requestFocus();
					TMCommonUtility.showToast(context, "Enter your email address.");
				} else if (!isEmailValid(value)) {
					etEmail.requestFocus();
					TMCommonUtility.showToast(context, "Enter valid email address.");
				} else
					new AsyncTaskLogin(USER_FORGOT_PASSWORD_PROCESS, value).execute();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	private void registerPushNotification() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		// An empty registration ID means the device is not registered yet; registering does not
		// return the ID here, so nothing is stored and the log shows the empty value, while an
		// existing ID is saved for the login request.
		final String regId = GCMRegistrar.getRegistrationId(context);

		if (regId.equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
			Log.v(TAG, "Registered : " + regId);
		} else {
			Log.v(TAG, "Already registered : " + regId);
			TagMapApp.tmUserPreferences.setPushID(regId);
		}
	}

	/**
	 * When reference is null, throws NullPointerException with the error_config message formatted
	 * with name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}
}
