/*
 * Shows another user's profile and lets a registered viewer toggle favorite, friend and block
 * status for it. The profile id from the launching intent drives everything: zero gives a fixed
 * guest view, while any other id goes through checkUserData, which either draws the cached contact
 * row or starts a ProfileViewAsyncTask against the web service. Successful loads are written to
 * the contact table and drawn by refreshUserData, which also stores the three status flags that
 * decide what the next button click sends. After a toggle succeeds, its result handler changes the
 * cached row and calls checkUserData again to redraw. A contact broadcast received while the
 * screen is resumed triggers the same reload.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.LoginDataParser;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.MapUtility;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

public class ProfileViewActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

	/**
	 * Age limit for a cached contact row, in milliseconds: 300000 ms is five minutes.
	 */
	private static final long PROFILE_SYNC_INTERVAL = 300000L;

	/**
	 * Task names that ProfileViewAsyncTask compares with equalsIgnoreCase in all three of its
	 * phases to choose the dialog text, the web call and the result handler.
	 */
	private final String PROCESS_LOAD_PROFILE_DETAIL     	=		"load_profile_detail";
	private final String PROCESS_REFRESH_PROFILE_DETAIL     =		"refresh_profile_detail";
	private final String PROCESS_ADD_FAVORITE   			=		"add_favorite";
	private final String PROCESS_DELETE_FAVORITE   			=		"delete_favorite";
	private final String PROCESS_ADD_FRIEND   				=		"add_friend";
	private final String PROCESS_DELETE_FRIEND  			=		"delete_friend";
	private final String PROCESS_ADD_BLOCK   				=		"add_block";
	private final String PROCESS_DELETE_BLOCK   			=		"delete_block";

	private TextView title, tvUserInfo, tvUserTags, tvUserDesc, tvPicCounts;

	private SquaredImageView imgUserPic;
	private ImageButton btnMessage, btnFavorites, btnAddFriend, btnBlock;

	/**
	 * Holds this activity for dialogs, toasts, intents and Picasso, including from inner classes
	 * whose own onReceive parameter hides the name.
	 */
	private Activity context;

	/**
	 * Zero marks a guest profile: no cache lookup, no refresh listener, and every button only
	 * shows a toast.
	 */
	private int profileId 		= 	0;
	/**
	 * These three flags are copied from the last drawn contact, and a positive value means the
	 * relation is on. Clicks read them to pick add or delete, and the result handlers read them
	 * again to pick the local update. They still hold the pre-click value at that point because
	 * nothing redraws before the handler runs.
	 */
	private int favoriteStatus	=	0;
	private int friendStatus	=	0;
	private int blockStatus		=	0;

	private SQLiteDatabase db;
	/**
	 * Tells getProfileDetail whether to update the cached row or insert a new one; checkUserData
	 * sets it from the cache lookup.
	 */
	private boolean isProfileExist =		false;
	private PullToRefreshScrollView profileRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, and the custom title layout can
		// only be set after it, so these calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		context = this;

		// getInt returns 0 when the key is absent, so a launch without a profile id falls into the
		// guest path.
		profileId			=	getIntent().getExtras().getInt("profileId");
		db					= 	TagMapApp.getDatabase();

		setContentView(R.layout.activity_view_profile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
		title = (TextView) findViewById(R.id.title_bar_textViewTitle);
		title.setText("User Profile");

		// setupView must run first, because setupData reads the views it looks up.
		setupView(savedInstanceState);
		setupData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.obromex.tagmap.BROADCAST_INTENT_CONTACT");
		registerReceiver(this.myBroadcastReceiver, localIntentFilter);
	}

	//Must unregister onPause()
	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(this.myBroadcastReceiver);
	}

	//This is the handler that will manager to process the broadcast intent
	BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent){
			final String action = intent.getAction();
			if (action.equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_CONTACT") && profileId != 0) {
				// Another part of the app signalled a contact change. Reload through the cache
				// check, which can start a network load if the cached row is older than the sync
				// interval. A guest profile touches neither the network nor the contact table.
				checkUserData();
			}
		}
	};

	/**
	 * Only looks up views and sets the default block icon; no data or listeners are attached here.
	 */
	private void setupView(Bundle savedInstanceState) {
		profileRefreshScrollView		=			 (PullToRefreshScrollView) findViewById(R.id.profile_pull_refresh_scrollview);
		imgUserPic 						= 			(SquaredImageView) findViewById(R.id.view_profile_imageViewUserPic);
		tvUserInfo 						= 			(TextView) findViewById(R.id.view_profile_textViewUserInfo);
		tvUserTags						=			(TextView) findViewById(R.id.view_profile_textView_UserTags);
		tvUserDesc						=			(TextView) findViewById(R.id.view_profile_textViewUserDesc);
		tvPicCounts						=			(TextView) findViewById(R.id.view_profile_textViewPicCount);
		LinearLayout layoutTabBar		=			(LinearLayout) findViewById(R.id.layout_tabbar);
		TMCommonUtility.setTextureBackground(layoutTabBar);
		btnMessage 						= 			(ImageButton) findViewById(R.id.view_profile_imageButtonMessage);
		btnFavorites 					= 			(ImageButton) findViewById(R.id.view_profile_imageButtonFavorites);
		btnAddFriend 					= 			(ImageButton) findViewById(R.id.view_profile_imageButtonAddFriend);
		btnBlock		 				= 			(ImageButton) findViewById(R.id.view_profile_imageButtonHelp);
		btnBlock.setImageResource(R.drawable.ic_block_normal);
	}

	/**
	 * Click listeners go on in both cases so guests still get the "Guest User." toast. Only a real
	 * profile gets the pull-to-refresh listener and a first load.
	 */
	private void setupData() {
		btnMessage.setOnClickListener(this);
		btnFavorites.setOnClickListener(this);
		btnAddFriend.setOnClickListener(this);
		btnBlock.setOnClickListener(this);
		if (profileId == 0) {
			title.setText("Guest Profile");
			imgUserPic.setImageResource(R.drawable.profile_pic_default_male_border);
			tvUserInfo.setText("Guest User");
			tvUserTags.setText("No Tags");
			tvUserDesc.setText("No Description");
		} else {
			profileRefreshScrollView.setOnRefreshListener(this);
			checkUserData();
		}
	}

	/**
	 * Registered viewers read the cached contact first. Example: a row synced 200000 ms ago is
	 * drawn straight from the cache, while one synced 400000 ms ago is refetched if the device is
	 * online. When offline, a stale row is still drawn. Unregistered viewers always go to the
	 * network and never touch the table.
	 */
	private void checkUserData() {
		if (TMCommonUtility.isRegisteredUser()) {
			Cursor cursor = ContactTable.getContactDetail(db, profileId);
			// The code treats a null result from createContact as "no cached row" for this id, and
			// that case leads to a network load followed by an insert.
			cursor.moveToFirst();
			MapContactBean mapContactBean = ContactTable.createContact(cursor);
			cursor.close();
			if (mapContactBean != null) {
				isProfileExist = true;
				if (isSyncNeed(mapContactBean.getLastSyncTime()) && isOnline(context)) {
					new ProfileViewAsyncTask(PROCESS_LOAD_PROFILE_DETAIL).execute();
				} else {
					refreshUserData(mapContactBean);
				}
			} else {
				isProfileExist = false;
				new ProfileViewAsyncTask(PROCESS_LOAD_PROFILE_DETAIL).execute();
			}
		} else {
			new ProfileViewAsyncTask(PROCESS_LOAD_PROFILE_DETAIL).execute();
		}
	}

	/**
	 * Fills every view from one contact and stores its status flags. Example: name "Ana", 12
	 * friends, empty gender and age 0 give the text "Ana\nFriends: 12\nGender, Age".
	 */
	private void refreshUserData(final MapContactBean mapContactBean) {
		StringBuilder sbUserInfo 		= 		new StringBuilder("");
		favoriteStatus				=		mapContactBean.getFavoriteStatus();
		friendStatus				=		mapContactBean.getFriendStatus();
		blockStatus					=		mapContactBean.getBlockedStatus();
		if (mapContactBean.getName().length() > 0) {
			sbUserInfo.append(mapContactBean.getName()).append("\n");
		}
		sbUserInfo.append("Friends: ")
				.append(mapContactBean.getTotalFriend())
				.append("\n");

		if (mapContactBean.getGender().length() > 0) {
			sbUserInfo.append(mapContactBean.getGender());
		} else {
			sbUserInfo.append("Gender");
		}
		if (mapContactBean.getAge() == 0) {
			sbUserInfo.append(", Age");
		} else {
			sbUserInfo.append(", ").append(mapContactBean.getAge()).append(" Years");
		}
		tvUserInfo.setText(sbUserInfo.toString());
		// A tag string of exactly "0" is treated the same as an empty one.
		if (mapContactBean.getTags().length() > 0 && !mapContactBean.getTags().equalsIgnoreCase("0")) {
			TMCommonUtility.addSpanTagText(context, tvUserTags, mapContactBean.getTags());
		} else {
			tvUserTags.setText("No Tags");
		}
		if (mapContactBean.getDescription().length() > 0) {
			tvUserDesc.setText(mapContactBean.getDescription());
		}  else {
			tvUserDesc.setText("No Description");
		}
		// Splitting an empty string still yields one empty element, so the count is decided by the
		// URL string's length and not by picNames.length. For "a.jpg,b.jpg" the counter shows
		// "1/2", and only the first name is loaded here.
		final String[] picNames = mapContactBean.getImageURL().split(",");
		if (mapContactBean.getImageURL().length() > 0) {
			tvPicCounts.setText("1/" + picNames.length);
		} else {
			tvPicCounts.setText("No Picture");
			tvPicCounts.setVisibility(View.INVISIBLE);
		}
		// The placeholder and error images follow the gender, and the first picture name is
		// appended to the fixed image base path.
		if (MapUtility.isFemale(mapContactBean.getGender())) {
			Picasso.with(context).load("http://web.photos.example/user_images/" + picNames[0])
					.placeholder(R.drawable.profile_pic_default_female_border)
					.error(R.drawable.profile_pic_default_female_border)
					.into(imgUserPic);
		} else {
			Picasso.with(context).load("http://web.photos.example/user_images/" + picNames[0])
					.placeholder(R.drawable.profile_pic_default_male_border)
					.error(R.drawable.profile_pic_default_male_border)
					.into(imgUserPic);
		}
		// The listener captures this contact, so each redraw replaces it and the gallery always
		// opens with the image list and gender last drawn.
		imgUserPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileId != 0) {
					if (TMCommonUtility.isRegisteredUser()) {
						Intent viewPictureScreenActivity = new Intent(context, PictureViewActivity.class);
						viewPictureScreenActivity.putExtra(PictureViewActivity.KEY_PIC_NAMES, mapContactBean.getImageURL());
						viewPictureScreenActivity.putExtra(PictureViewActivity.KEY_GENDER, mapContactBean.getGender());
						startActivity(viewPictureScreenActivity);
					} else {
						TMCommonUtility.showLoginAlert(context);
					}
				} else {
					TMCommonUtility.showToast(context, "Guest User.");
				}
			}
		});

		if (favoriteStatus > 0) {
			btnFavorites.setImageResource(R.drawable.ic_fav_selected);
		} else {
			btnFavorites.setImageResource(R.drawable.ic_fav_normal);
		}
		if (friendStatus > 0) {
			btnAddFriend.setImageResource(R.drawable.ic_add_contact_selected);
		} else {
			btnAddFriend.setImageResource(R.drawable.ic_add_contact_normal);
		}
		if (blockStatus > 0) {
			btnBlock.setImageResource(R.drawable.ic_block_active);
		} else {
			btnBlock.setImageResource(R.drawable.ic_block_normal);
		}
	}

	/**
	 * A lastSyncTime of 0 always counts as stale, because the elapsed time then equals the current
	 * clock.
	 */
	private boolean isSyncNeed(final long lastSyncTime) {
		return  (System.currentTimeMillis() - lastSyncTime) > PROFILE_SYNC_INTERVAL;
	}

	/**
	 * Each button goes through the same gates: guests get a toast, and unregistered viewers get
	 * the login alert. The favorite and friend buttons send a delete only when their flag is
	 * exactly 1, while the block button sends one for any positive flag.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(btnMessage)) {
			if (profileId != 0) {
				if (TMCommonUtility.isRegisteredUser()) {
					Intent chatScreenActivity = new Intent(context, ChatActivity.class);
					chatScreenActivity.putExtra("fromId", profileId);
					startActivity(chatScreenActivity);
				} else {
					TMCommonUtility.showLoginAlert(context);
				}
			} else {
				TMCommonUtility.showToast(context, "Guest User.");
			}
		}

		if(v.equals(btnFavorites)) {
			if (profileId != 0) {
				if (TMCommonUtility.isRegisteredUser()) {
					if(favoriteStatus== 1){
						new ProfileViewAsyncTask(PROCESS_DELETE_FAVORITE).execute();
					}
					else {
						new ProfileViewAsyncTask(PROCESS_ADD_FAVORITE).execute();
					}
				} else {
					TMCommonUtility.showLoginAlert(context);
				}
			} else {
				TMCommonUtility.showToast(context, "Guest User.");
			}
		}

		if(v.equals(btnAddFriend)) {
			if (profileId != 0) {
				if (TMCommonUtility.isRegisteredUser()) {
					if(friendStatus== 1){
						new ProfileViewAsyncTask(PROCESS_DELETE_FRIEND).execute();
					}
					else {
						new ProfileViewAsyncTask(PROCESS_ADD_FRIEND).execute();
					}
				} else {
					TMCommonUtility.showLoginAlert(context);
				}
			} else {
				TMCommonUtility.showToast(context, "Guest User.");
			}
		}

		if(v.equals(btnBlock)) {
			if (profileId != 0) {
				if (TMCommonUtility.isRegisteredUser()) {
					if(blockStatus > 0){
						new ProfileViewAsyncTask(PROCESS_DELETE_BLOCK).execute();
					}
					else {
						new ProfileViewAsyncTask(PROCESS_ADD_BLOCK).execute();
					}
				} else {
					TMCommonUtility.showLoginAlert(context);
				}
			} else {
				TMCommonUtility.showToast(context, "Guest User.");
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Uses the same "0" modified date as the first load; the difference is that no dialog is
		// shown and the pull indicator is closed in onPostExecute.
		new ProfileViewAsyncTask(PROCESS_REFRESH_PROFILE_DETAIL, "0").execute();
	}

	/**
	 * Runs one web call per instance, chosen by the name passed to the constructor. The second
	 * constructor is used only for the refresh, so modifiedDate is null for every other task.
	 */
	private class ProfileViewAsyncTask  extends AsyncTask<Void, Void, String>{
		String ProcessName, modifiedDate;
		ProgressDialog pleaseWaitDialog;

		public ProfileViewAsyncTask(final String processName) {
			this.ProcessName = processName;
		}

		public ProfileViewAsyncTask(final String processName, String modifiedDate) {
			this.ProcessName = processName;
			this.modifiedDate = modifiedDate;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is made for every task, even the refresh that never shows it, because
			// onCancelled and onPostExecute dismiss it unconditionally.
			pleaseWaitDialog = new ProgressDialog(context);
			pleaseWaitDialog.setCanceledOnTouchOutside(false);
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of the dialog cancels the task, and onCancelled then runs
					// instead of onPostExecute.
					ProfileViewAsyncTask.this.cancel(true);
				}
			});
			if(ProcessName.equalsIgnoreCase(PROCESS_LOAD_PROFILE_DETAIL)){
				pleaseWaitDialog.setMessage("Getting Profile Detail...");
				pleaseWaitDialog.show();
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL)){
				// Pull-to-refresh shows its own indicator, no dialog
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_FAVORITE))
			{
				pleaseWaitDialog.setMessage("Adding Favorite...");
				pleaseWaitDialog.show();
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_FAVORITE))
			{
				pleaseWaitDialog.setMessage("Deleting Favorite...");
				pleaseWaitDialog.show();
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_FRIEND))
			{
				pleaseWaitDialog.setMessage("Adding Friend...");
				pleaseWaitDialog.show();
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_FRIEND))
			{
				pleaseWaitDialog.setMessage("Deleting Friend...");
				pleaseWaitDialog.show();
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_BLOCK))
			{
				pleaseWaitDialog.setMessage("Adding Block...");
				pleaseWaitDialog.show();
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_BLOCK))
			{
				pleaseWaitDialog.setMessage("Deleting Block...");
				pleaseWaitDialog.show();
			}


		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";

			if(ProcessName.equalsIgnoreCase(PROCESS_LOAD_PROFILE_DETAIL)){
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionGetProfileData, 
						URLNameValuePairBuilder.Contacts.setGetUserProfileDataParameter(TagMapApp.tmUserPreferences.getUserID(), profileId, "0"));
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL)){
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionGetProfileData, 
						URLNameValuePairBuilder.Contacts.setGetUserProfileDataParameter(TagMapApp.tmUserPreferences.getUserID(), profileId, modifiedDate));
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_FAVORITE))
			{
				// Favorite add and delete use the same call and differ only in the "1" or "-1"
				// flag; the block call below uses "+1" and "-1".
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionSetUnsetFavData, 
						URLNameValuePairBuilder.Contacts.setSetUnsetFavDataParameter(TagMapApp.tmUserPreferences.getUserID(), profileId,"1",TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_FAVORITE))
			{
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionSetUnsetFavData, 
						URLNameValuePairBuilder.Contacts.setSetUnsetFavDataParameter(TagMapApp.tmUserPreferences.getUserID(), profileId,"-1",TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_FRIEND))
			{
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionSendFriendRequestData, 
						URLNameValuePairBuilder.Contacts.setSendFriendRequestDataParameter(TagMapApp.tmUserPreferences.getUserID(),profileId,TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_FRIEND))
			{
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionDeleteFriendData, 
						URLNameValuePairBuilder.Contacts.setDeleteFriendDataParameter(TagMapApp.tmUserPreferences.getUserID(),profileId,TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_BLOCK))
			{
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionSetUnsetBlock,
						URLNameValuePairBuilder.Contacts.setUnsetBlockParameter(TagMapApp.tmUserPreferences.getUserID(),profileId,"+1",TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
			}
			else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_BLOCK))
			{
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionSetUnsetBlock, 
						URLNameValuePairBuilder.Contacts.setUnsetBlockParameter(TagMapApp.tmUserPreferences.getUserID(),profileId,"-1",TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
			}

			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			pleaseWaitDialog.dismiss();
			// Without a completed first load there is nothing to show, so cancelling it closes the
			// screen. Cancelling any other task leaves the screen open.
			if(ProcessName.equalsIgnoreCase(PROCESS_LOAD_PROFILE_DETAIL)){
				finish();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "-1" and "-2" are checked before any JSON parsing and get their own toasts. Both
			// branches close the dialog and the pull indicator, since either one may be active.
			if (result.equals("-1") ) {
				pleaseWaitDialog.dismiss();
				profileRefreshScrollView.onRefreshComplete();
				TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
			} else if (result.equals("-2")) {
				pleaseWaitDialog.dismiss();
				profileRefreshScrollView.onRefreshComplete();
				TMCommonUtility.showToast(context, "Check your Internet Connection.");
			} else {
				// Each load branch parses the response before closing its own indicator, while
				// each toggle closes its dialog first and then handles the response.
				if(ProcessName.equalsIgnoreCase(PROCESS_LOAD_PROFILE_DETAIL)){
					getProfileDetail(result);
					pleaseWaitDialog.dismiss();
				}
				else if(ProcessName.equalsIgnoreCase(PROCESS_REFRESH_PROFILE_DETAIL)){
					getProfileDetail(result);
					profileRefreshScrollView.onRefreshComplete();
				}
				else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_FAVORITE))
				{
					pleaseWaitDialog.dismiss();
					handleFavoriteResult(result);
				}
				else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_FAVORITE))
				{
					pleaseWaitDialog.dismiss();
					handleFavoriteResult(result);
				}
				else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_FRIEND))
				{
					pleaseWaitDialog.dismiss();
					handleFriendResult(result);
				}
				else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_FRIEND))
				{
					pleaseWaitDialog.dismiss();
					handleFriendResult(result);
				}
				else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_BLOCK))
				{
					pleaseWaitDialog.dismiss();
					handleBlockResult(result);
				}
				else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_BLOCK))
				{
					pleaseWaitDialog.dismiss();
					handleBlockResult(result);
				}
			}
		}
	}

	/**
	 * On success, the parsed contact is cached only for registered viewers, stamped with the
	 * current time, which is the value isSyncNeed later measures from. It is then drawn. A failure
	 * response shows the server's "error" text, and unparsable JSON is only logged, leaving the
	 * screen as it was.
	 */
	private void getProfileDetail(String result) {
		MapContactBean mapContactBean = new MapContactBean();
		try{
			JSONObject mainJsonObject = new JSONObject(result);
			if(mainJsonObject.getString("success").trim().equalsIgnoreCase("1"))
			{
				mapContactBean = LoginDataParser.parseProfileDetailJsonResponse(mainJsonObject);
				if (TMCommonUtility.isRegisteredUser()) {
					if (isProfileExist) {
						ContactTable.updateContactDetail(db, mapContactBean, System.currentTimeMillis());
					} else {
						ContactTable.insertContactDetail(db, mapContactBean, System.currentTimeMillis());
						// Later loads on this screen then update the row instead of inserting a
						// duplicate.
						isProfileExist = true;
					}
				}
				refreshUserData(mapContactBean);
			}
			else{
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}	
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serves both the add and the delete favorite task. The local change is chosen from the flag
	 * still showing the old state: positive means the call removed it, so -1 is stored.
	 * checkUserData then redraws from the changed row, or refetches if that row is stale.
	 */
	private void handleFavoriteResult(String result) {
		try{
			JSONObject mainJsonObject = new JSONObject(result);
			if(mainJsonObject.getString("success").trim().equalsIgnoreCase("1"))
			{
				if (favoriteStatus > 0) {
					ContactTable.updateFavoriteStatus(db, profileId, -1);
					TMCommonUtility.showToast(context, "Removed from Favorites.");	
				} else {
					ContactTable.updateFavoriteStatus(db, profileId, 1);
					TMCommonUtility.showToast(context, "Added to Favorites.");	
				}
				checkUserData();
			}
			else{
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}	
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removing a friend sets the cached status to -1. A successful add only records the id as a
	 * pending request in the user preferences and leaves the cached friend status unchanged, so
	 * the button keeps its normal icon after checkUserData redraws.
	 */
	private void handleFriendResult(String result) {
		try{
			JSONObject mainJsonObject = new JSONObject(result);
			if(mainJsonObject.getString("success").trim().equalsIgnoreCase("1"))
			{
				if (friendStatus > 0) {
					ContactTable.updateFriendStatus(db, profileId, -1);
					TMCommonUtility.showToast(context, "Removed from friends.");	
				} else {
					TagMapApp.tmUserPreferences.addFriendRequestID(profileId);
					TMCommonUtility.showToast(context, "Friend request sent successfully");	
				}
				checkUserData();
			}
			else{
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}	
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the favorite handler. A positive block flag means the call unblocked, so -1 is
	 * stored; otherwise 1 is stored, and checkUserData redraws the button.
	 */
	private void handleBlockResult(String result) {
		try{
			JSONObject mainJsonObject = new JSONObject(result);
			if(mainJsonObject.getString("success").trim().equalsIgnoreCase("1"))
			{
				if(blockStatus > 0){
					ContactTable.updateBlockStatus(db, profileId, -1);
					TMCommonUtility.showToast(context, "Block removed.");	
				}
				else {
					ContactTable.updateBlockStatus(db, profileId, 1);
					TMCommonUtility.showToast(context, "User Blocked.");	
				}
				checkUserData();
			}
			else{
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
			}	
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
