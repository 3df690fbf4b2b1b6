/*
 * Runs one screen that either creates a new account or edits an existing one, and picks the mode
 * from whether the user is already registered. onCreate binds the views, then checkUserData fills
 * them from stored preferences and sets the mode, while checkUserTags loads the local tag table on
 * a worker thread. Picture slots, the image chooser and the uploader keep pictureList in slot
 * order, and the tag editor's result is compared against the stored tag string to build a diff of
 * added and removed tags. On save, isValidInput copies every field into member variables, which
 * AsyncTaskNewRegistration posts to the server. A success response writes those same values into
 * preferences and the tag table before the activity finishes.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beanie.imagechooser.api.ChosenImage;
import com.beanie.imagechooser.api.ImageChooserListener;
import com.beanie.imagechooser.api.ImageChooserManager;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.obromex.tagmap.bean.TagBean;
import com.obromex.tagmap.database.TagTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.net.WebService;
import com.obromex.tagmap.parser.LoginDataParser;
import com.obromex.tagmap.services.MessageSyncServices;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.CallBackHander;
import com.obromex.tagmap.utils.MapUtility;
import com.obromex.tagmap.utils.PictureUploader;
import com.obromex.tagmap.utils.StringUtility;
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

/**
 * The activity is its own click, long-click and image-chooser listener, so onClick, onLongClick
 * and onImageChosen work out what happened by comparing the view against the fields below.
 */
@SuppressWarnings("deprecation")
public class CreateEditProfileActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, ImageChooserListener {

	private String TAG = CreateEditProfileActivity.class.getSimpleName();
	/**
	 * Holds this activity once onCreate runs; dialogs, toasts, Picasso and the web service all use
	 * it as their context.
	 */
	private Activity context;
	/**
	 * Static, but onCreate reassigns it on every creation, so it always points at the tracker
	 * fetched most recently.
	 */
	private static Tracker tracker;

	private TextView title;
	/**
	 * Request code for AddTagActivity; onActivityResult checks it to tell a tag result apart from
	 * the image chooser's request codes.
	 */
	private final static int GET_TAG = 3;
	/**
	 * Passed to AsyncTaskNewRegistration, where the same string picks both the request
	 * doInBackground sends and the parser onPostExecute runs.
	 */
	private final String SIGNUP_PROCESS = "register_user", UPDATE_USER_PROCESS = "update_user";
	
	// VIEWS
	private SquaredImageView[] imgUserPic = new SquaredImageView[6];
	private Button btnGender, btnAge, btnVisibility, btnSave, btnHelp;
	private TextView tvUserTags, tvTOS;
	private EditText etUserName, etUserPassword, etUserEmail, etUserDesc;
	private LinearLayout layoutTOS;
	private CheckBox chkTOS; 

	// LISTS
	private ArrayList<TagBean> myTaglist = new ArrayList<TagBean>();
	/**
	 * The tag list shown and handed to the tag editor. After checkUserTags it is the same object
	 * as myTaglist, and onActivityResult clears and refills it in place, so both names always see
	 * the same contents.
	 */
	private ArrayList<TagBean> modifiedList = new ArrayList<TagBean>();
	/**
	 * Diff of added (status 1) and removed (status -1) tags, built only when the tag editor
	 * returns; if tags were never edited it stays empty and the update request carries an empty
	 * JSON array.
	 */
	private ArrayList<TagBean> freshTagList = new ArrayList<TagBean>();
	/**
	 * Server-side image names in slot order. refreshProfilePictures draws up to five of them, and
	 * isValidInput joins them with commas into ProfilePics.
	 */
	private ArrayList<String> pictureList = new ArrayList<String>();
	
	// DATABASE
	private SQLiteDatabase db;

	// VARIABLES
	private String Name, Email, Password, GenderStr, AgeStr, Visibility, Desc;
	/**
	 * Tags is the comma-joined list of selected tag names written by handleTagsDisplay;
	 * ProfilePics is written by isValidInput. Both are sent to the server and stored in
	 * preferences on success.
	 */
	private String Tags = "", ProfilePics = "";
	private int Age;
	/**
	 * First letter of the gender button text in lower case, or 'n' when the button is blank.
	 */
	private char Gender;
	/**
	 * Any edit sets this. For a registered user it decides whether saving posts an update or just
	 * finishes, and a successful update resets it so the follow-up handleDataSaveAction call takes
	 * the finish branch.
	 */
	private boolean isProfileInfoChanged = false;
	private String tempMyTags = "";
	/**
	 * Read once in onCreate; only the signup request uses its latitude and longitude.
	 */
	private Location myLocation ;
	
	/**
	 * Slot index of the last tap or long tap. The chooser callback, the upload callback and the
	 * delete dialog all run later and read it then, so they act on whichever slot was touched most
	 * recently.
	 */
	private int mPicPosition = -1;
	/**
	 * Rebuilt on every addPicture call. It can be null when a result arrives after the activity
	 * was recreated, which is why chooserType and filePath are kept so reinitializeImageChooser
	 * can rebuild it.
	 */
	private ImageChooserManager imageChooserManager;
	private int chooserType;
	private String filePath;

	/**
	 * The custom title feature has to be requested before content is set, and setFeatureInt can
	 * only apply the title layout after setContentView, so these calls keep this order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		// Tracker initialization for google Analytics
		context = this;
		EasyTracker.getInstance().setContext(getApplicationContext());
		tracker = EasyTracker.getTracker();

		// Initialize the Database object
		db = TagMapApp.getDatabase();
		myLocation = TagMapApp.tmUserPreferences.getLocation();
		setContentView(R.layout.activity_edit_profile);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
		title = (TextView) findViewById(R.id.title_bar_textViewTitle);

		// Notification
		checkNotNull("YOUR_GCM_SENDER_ID", "PROJECT_ID");
		// Registers for push messages before the views are built; when an id already exists, it is
		// saved to preferences for the signup request to send.
		registerPushNotification();

		// setupView has to run first because checkUserData writes into the bound views; setupData
		// then starts the tag load and attaches the click listeners.
		setupView(savedInstanceState);
		
		checkUserData();
		
		setupData();

	}

	@Override
	protected void onDestroy() {
		// Lets the push library release what it holds for this activity, pairing with
		// registerPushNotification in onCreate.
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * Binds the five picture slots and the form widgets. Slot listeners are not set here, because
	 * refreshProfilePictures assigns them according to how many pictures exist.
	 */
	private void setupView(Bundle savedInstanceState) 
	{
		imgUserPic[0] = (SquaredImageView) findViewById(R.id.profilePic_img0);
		imgUserPic[1] = (SquaredImageView) findViewById(R.id.profilePic_img1);
		imgUserPic[2] = (SquaredImageView) findViewById(R.id.profilePic_img2);
		imgUserPic[3] = (SquaredImageView) findViewById(R.id.profilePic_img3);
		imgUserPic[4] = (SquaredImageView) findViewById(R.id.profilePic_img4);

		btnGender = (Button) findViewById(R.id.edit_profile_buttonGender);
		btnAge = (Button) findViewById(R.id.edit_profile_buttonAge);
		btnVisibility = (Button) findViewById(R.id.edit_profile_buttonVisibility);
		btnSave = (Button) findViewById(R.id.edit_profile_buttonSave);
		btnHelp = (Button) findViewById(R.id.edit_profile_buttonHelp);

		tvUserTags = (TextView) findViewById(R.id.edit_profile_textViewUserTags);
		etUserName = (EditText) findViewById(R.id.edit_profile_editTextName);
		etUserPassword = (EditText) findViewById(R.id.edit_profile_editTextPassword);
		etUserEmail = (EditText) findViewById(R.id.edit_profile_editTextEmail);
		etUserDesc = (EditText) findViewById(R.id.edit_profile_editTextUserDesc);

		layoutTOS = (LinearLayout) findViewById(R.id.edit_profile_layoutTOS);
		chkTOS = (CheckBox) findViewById(R.id.edit_profile_checkBoxTOS);
		tvTOS = (TextView) findViewById(R.id.edit_profile_textViewTOS);
		// Makes links inside the terms text clickable instead of plain styled text.
		tvTOS.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Tag loading is asynchronous but the listeners are attached at once, so a tap on the tag text
	 * before the load finishes sends the initial empty modifiedList to the editor.
	 */
	private void setupData() {

		checkUserTags();

		btnGender.setOnClickListener(this);
		btnAge.setOnClickListener(this);
		btnVisibility.setOnClickListener(this);
		tvUserTags.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
	}

	/**
	 * Sets the mode for the whole screen. The registered branch shows stored values and hides
	 * fields that cannot be edited; the new-user branch shows password, email and terms and leaves
	 * pictureList empty.
	 */
	private void checkUserData() 
	{
		// The password and email fields are filled from preferences and the terms box is ticked
		// even though they are hidden, so the shared checks in isValidInput pass for a registered
		// user.
		if(TMCommonUtility.isRegisteredUser()) // REGISTERED USER CASE
		{
			title.setText("Edit Profile");
			btnHelp.setVisibility(View.GONE);
			etUserPassword.setVisibility(View.GONE);
			etUserEmail.setVisibility(View.GONE);
			layoutTOS.setVisibility(View.GONE);
			
			btnVisibility.setVisibility(View.VISIBLE);
			btnSave.setText(R.string.edit_profile_save);
			
			btnGender.setText(TagMapApp.tmUserPreferences.getGENDER());
			btnAge.setText(TagMapApp.tmUserPreferences.getAGE()+"");
			etUserName.setText(TagMapApp.tmUserPreferences.getNAME());
			etUserPassword.setText(TagMapApp.tmUserPreferences.getPASSWORD());
			btnVisibility.setText(TagMapApp.tmUserPreferences.getVISIBILITYTYPE());
			etUserEmail.setText(TagMapApp.tmUserPreferences.getEMAIL());
			etUserDesc.setText(TagMapApp.tmUserPreferences.getDESC());
			chkTOS.setChecked(true);
			
			String images = TagMapApp.tmUserPreferences.getIMAGEURL();
			// A blank stored value leaves pictureList empty. Otherwise it splits on commas, so
			// "a.jpg,b.jpg" becomes two entries drawn in slots 0 and 1.
			if (images.length() > 0) {
				String[] imageNames = images.split(",");
				for(int i = 0; i < imageNames.length; i++) {
					pictureList.add(imageNames[i]);
				}
			}
		}
		else // NEW USER CASE
		{
			title.setText("Create Profile");
			btnHelp.setVisibility(View.VISIBLE);
			etUserPassword.setVisibility(View.VISIBLE);
			etUserEmail.setVisibility(View.VISIBLE);
			
			btnVisibility.setVisibility(View.GONE);
			layoutTOS.setVisibility(View.VISIBLE);
			chkTOS.setChecked(false);
			
			// Sets the visibility text even though the button is hidden, because isValidInput
			// reads it into Visibility for the signup request.
			btnVisibility.setText(TagMapApp.tmUserPreferences.getVISIBILITYTYPE());
			btnSave.setText(R.string.edit_profile_register);
			// Clears any stored image list, so only pictures uploaded during this signup end up in
			// preferences.
			TagMapApp.tmUserPreferences.setIMAGEURL("");
		}
		
		refreshProfilePictures();
	}
	
    // Method to handle the image display after adding or deleting an image
	private void refreshProfilePictures() {
		
		// Every slot is hidden first so a shorter list leaves no stale slot showing. The branches
		// below then show size+1 slots (five at most): filled slots open the chooser on tap and
		// the delete dialog on long tap, and the next slot shows the add icon and takes only a
		// tap.
		imgUserPic[0].setVisibility(View.GONE);
		imgUserPic[1].setVisibility(View.GONE);
		imgUserPic[2].setVisibility(View.GONE);
		imgUserPic[3].setVisibility(View.GONE);
		imgUserPic[4].setVisibility(View.GONE);
		
		// Worked example: with size 2, slots 0 and 1 show pictures with both listeners, slot 2
		// shows the add icon with a tap listener only, and slots 3 and 4 stay hidden with both
		// listeners cleared.
		int size = pictureList.size();

		if(size == 0) // No Pictures Case
		{
			imgUserPic[0].setVisibility(View.VISIBLE);
			imgUserPic[0].setImageResource(R.drawable.profile_pic_default_male_border);

			// With no pictures, slot 0 shows the default placeholder and takes only a tap, since
			// there is nothing to delete. Every other slot has its listeners cleared so none left
			// over from a longer list still fires.
			imgUserPic[0].setOnClickListener(this);
			imgUserPic[0].setOnLongClickListener(null);
			imgUserPic[1].setOnClickListener(null);
			imgUserPic[1].setOnLongClickListener(null);
			imgUserPic[2].setOnClickListener(null);
			imgUserPic[2].setOnLongClickListener(null);
			imgUserPic[3].setOnClickListener(null);
			imgUserPic[3].setOnLongClickListener(null);
			imgUserPic[4].setOnClickListener(null);
			imgUserPic[4].setOnLongClickListener(null);
		}

		if(size == 1) // 1 Pictures Case
		{
			imgUserPic[0].setVisibility(View.VISIBLE);
			imgUserPic[1].setVisibility(View.VISIBLE);
			
			displayPicture(imgUserPic[0], pictureList.get(0));
			imgUserPic[1].setImageResource(R.drawable.ic_add_pic);

			imgUserPic[0].setOnClickListener(this);
			imgUserPic[0].setOnLongClickListener(this);
			imgUserPic[1].setOnClickListener(this);
			imgUserPic[1].setOnLongClickListener(null);
			imgUserPic[2].setOnClickListener(null);
			imgUserPic[2].setOnLongClickListener(null);
			imgUserPic[3].setOnClickListener(null);
			imgUserPic[3].setOnLongClickListener(null);
			imgUserPic[4].setOnClickListener(null);
			imgUserPic[4].setOnLongClickListener(null);
		}

		if(size == 2) // 2 Pictures Case
		{
			imgUserPic[0].setVisibility(View.VISIBLE);
			imgUserPic[1].setVisibility(View.VISIBLE);
			imgUserPic[2].setVisibility(View.VISIBLE);
			
			displayPicture(imgUserPic[0], pictureList.get(0));
			displayPicture(imgUserPic[1], pictureList.get(1));
			imgUserPic[2].setImageResource(R.drawable.ic_add_pic);

			imgUserPic[0].setOnClickListener(this);
			imgUserPic[0].setOnLongClickListener(this);
			imgUserPic[1].setOnClickListener(this);
			imgUserPic[1].setOnLongClickListener(this);
			imgUserPic[2].setOnClickListener(this);
			imgUserPic[2].setOnLongClickListener(null);
			imgUserPic[3].setOnClickListener(null);
			imgUserPic[3].setOnLongClickListener(null);
			imgUserPic[4].setOnClickListener(null);
			imgUserPic[4].setOnLongClickListener(null);
		}

		if(size == 3) // 3 Pictures Case
		{
			imgUserPic[0].setVisibility(View.VISIBLE);
			imgUserPic[1].setVisibility(View.VISIBLE);
			imgUserPic[2].setVisibility(View.VISIBLE);
			imgUserPic[3].setVisibility(View.VISIBLE);
			
			displayPicture(imgUserPic[0], pictureList.get(0));
			displayPicture(imgUserPic[1], pictureList.get(1));
			displayPicture(imgUserPic[2], pictureList.get(2));
			imgUserPic[3].setImageResource(R.drawable.ic_add_pic);

			imgUserPic[0].setOnClickListener(this);
			imgUserPic[0].setOnLongClickListener(this);
			imgUserPic[1].setOnClickListener(this);
			imgUserPic[1].setOnLongClickListener(this);
			imgUserPic[2].setOnClickListener(this);
			imgUserPic[2].setOnLongClickListener(this);
			imgUserPic[3].setOnClickListener(this);
			imgUserPic[3].setOnLongClickListener(null);
			imgUserPic[4].setOnClickListener(null);
			imgUserPic[4].setOnLongClickListener(null);
		}

		if(size == 4) // 4 Pictures Case
		{
			imgUserPic[0].setVisibility(View.VISIBLE);
			imgUserPic[1].setVisibility(View.VISIBLE);
			imgUserPic[2].setVisibility(View.VISIBLE);
			imgUserPic[3].setVisibility(View.VISIBLE);
			imgUserPic[4].setVisibility(View.VISIBLE);
			
			displayPicture(imgUserPic[0], pictureList.get(0));
			displayPicture(imgUserPic[1], pictureList.get(1));
			displayPicture(imgUserPic[2], pictureList.get(2));
			displayPicture(imgUserPic[3], pictureList.get(3));
			imgUserPic[4].setImageResource(R.drawable.ic_add_pic);

			imgUserPic[0].setOnClickListener(this);
			imgUserPic[0].setOnLongClickListener(this);
			imgUserPic[1].setOnClickListener(this);
			imgUserPic[1].setOnLongClickListener(this);
			imgUserPic[2].setOnClickListener(this);
			imgUserPic[2].setOnLongClickListener(this);
			imgUserPic[3].setOnClickListener(this);
			imgUserPic[3].setOnLongClickListener(this);
			imgUserPic[4].setOnClickListener(this);
			imgUserPic[4].setOnLongClickListener(null);
		}

		// With five pictures there is no add slot, so a new picture can only replace an existing
		// one by tapping it.
		if(size == 5) // 5 Pictures Case
		{
			imgUserPic[0].setVisibility(View.VISIBLE);
			imgUserPic[1].setVisibility(View.VISIBLE);
			imgUserPic[2].setVisibility(View.VISIBLE);
			imgUserPic[3].setVisibility(View.VISIBLE);
			imgUserPic[4].setVisibility(View.VISIBLE);
			
			displayPicture(imgUserPic[0], pictureList.get(0));
			displayPicture(imgUserPic[1], pictureList.get(1));
			displayPicture(imgUserPic[2], pictureList.get(2));
			displayPicture(imgUserPic[3], pictureList.get(3));
			displayPicture(imgUserPic[4], pictureList.get(4));


			imgUserPic[0].setOnClickListener(this);
			imgUserPic[0].setOnLongClickListener(this);
			imgUserPic[1].setOnClickListener(this);
			imgUserPic[1].setOnLongClickListener(this);
			imgUserPic[2].setOnClickListener(this);
			imgUserPic[2].setOnLongClickListener(this);
			imgUserPic[3].setOnClickListener(this);
			imgUserPic[3].setOnLongClickListener(this);
			imgUserPic[4].setOnClickListener(this);
			imgUserPic[4].setOnLongClickListener(this);
		}
	}
	
	// Method to handle image loading using Picasso. A new user's uploads are on the server too,
	// so a slot always shows the picture now at its place in pictureList.
	private void displayPicture(SquaredImageView imgPic, String imgName) {

			// The stored gender only chooses the placeholder and error image. Both branches load
			// the same remote name, and Picasso shows the placeholder until the download finishes
			// and keeps it if the download fails.
			if (MapUtility.isFemale(TagMapApp.tmUserPreferences.getGENDER())) {
				
					Picasso.with(context)
					       .load("http://web.app.example/user_images/" + imgName)
					       .placeholder(R.drawable.profile_pic_default_female_border)
					       .error(R.drawable.profile_pic_default_female_border)
					       .into(imgPic);
			}
			else {
				
				Picasso.with(context)
			       .load("http://web.app.example/user_images/" + imgName)
			       .placeholder(R.drawable.profile_pic_default_male_border)
			       .error(R.drawable.profile_pic_default_male_border)
			       .into(imgPic);
			}
	}
	
	// Checking if user has Tag in database and loading them accordingly
	private void checkUserTags() 
	{
		// The database read runs off the UI thread, and the result is handed back with
		// runOnUiThread because views can only be touched there.
		new Thread() {
			@Override
			public void run() {
				myTaglist = getTagListFromDB(); // Check if available in Database
				// Update Tags on UI
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// getTagListFromDB returns a new list and not null, so this branch runs
						// whenever the read succeeds, even when the table is empty.
						if (myTaglist != null) {
							modifiedList = myTaglist;
							handleTagsDisplay(modifiedList);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Joins the names of selected tags only. For example A (selected), B (not), C (selected) gives
	 * "A,C", while no selected tags gives "" and makes isValidInput reject the save.
	 */
	private void handleTagsDisplay(ArrayList<TagBean> modifiedList) 
	{
		Boolean isFirst = true;
		tempMyTags = "";

		for (int i = 0; i < modifiedList.size(); i++) {
			if (modifiedList.get(i).isSelected()) {
				if (isFirst == true) 
				{
					tempMyTags = modifiedList.get(i).getTagName();
					isFirst = false;
				}
				else {
					tempMyTags = tempMyTags + "," + modifiedList.get(i).getTagName();
				}
			}
		}
		// Display String in span tag format
		TMCommonUtility.addSpanTagText(context, tvUserTags, tempMyTags);

		// tempMyTags feeds compareListValue straight after this call, and Tags is what gets sent
		// and stored; both hold the same string here.
		Tags = tempMyTags; // Store this tag to handle after saving
	}

	/**
	 * Copies every field into members before checking anything, because the request and the
	 * preference writes later read those members. Checks run in order and only the first failure
	 * is reported; Gender, Age and ProfilePics are computed even when a check fails.
	 */
	private boolean isValidInput() {
		Boolean isValid = true;

		Name = etUserName.getText().toString().trim();
		Email = etUserEmail.getText().toString().trim();
		Password = etUserPassword.getText().toString().trim();
		GenderStr = btnGender.getText().toString();
		AgeStr = btnAge.getText().toString().trim();
		Age = checkAgeValue(AgeStr);
		Visibility = btnVisibility.getText().toString();
		Desc = etUserDesc.getText().toString().trim();

		if (Name.length() == 0) {
			etUserName.requestFocus();
			isValid = false;
			TMCommonUtility.showToast(context, "Name can't be empty");
		}
		else if (Password.length() == 0) {
			etUserPassword.requestFocus();
			isValid = false;
			TMCommonUtility.showToast(context, "Password can't be empty");
		}
		else if (Email.length() == 0) {
			etUserEmail.requestFocus();
			isValid = false;
			TMCommonUtility.showToast(context, "Email can't be empty");
		}
		else if (!isEmailValid(Email)) {
			etUserEmail.requestFocus();
			isValid = false;
			TMCommonUtility.showToast(context, "Email is not valid");
		}
		else if (Tags.length() == 0) {
			isValid = false;
			TMCommonUtility.showToast(context, "Please add at least one tag with your interests.");
		}
		else if (!chkTOS.isChecked()) {
			isValid = false;
			TMCommonUtility.showToast(context, "Accept tagMap Terms of Service");
		}
		else if(pictureList.size() == 0) {
			isValid = false;
			TMCommonUtility.showToast(context, "Come on beautiful, upload your photo!  :)");
		}

		// Not Mandatory Fields
		if (GenderStr.length() == 0) {
			// "Female" gives 'f', "Male" gives 'm', and a blank button gives 'n'.
			Gender = 'n';
		} else {
			Gender = GenderStr.toLowerCase().charAt(0);
		}

		if (Age == 0) {
			Age = 0;
		}
		
		
		boolean isFirstTime = true;
		// Joins names with commas in slot order, so ["a","b","c"] gives "a,b,c". An empty list
		// already failed the picture check above, so it never reaches a request from here.
		for (int i = 0; i < pictureList.size(); i++) 
		{
			if (isFirstTime == true) 
			{
				ProfilePics = pictureList.get(i);
				isFirstTime = false;
			}
			else {
				ProfilePics = ProfilePics + "," + pictureList.get(i);
			}
		}
		

		return isValid;
	}

	/**
	 * Blank or null text gives 0; anything else goes through Integer.parseInt, which throws
	 * NumberFormatException for non-numeric text.
	 */
	private int checkAgeValue(String age) {

		int value = 0;
		if (StringUtility.isNotNullOrEmpty(age)) {
			value = Integer.parseInt(age);
		} else {
			value = 0;
		}
		return value;
	}

	/**
	 * Compares only name and description, ignoring case, so a stored "Ann" and a typed "ann" count
	 * as unchanged. It only ever sets the flag and never clears it.
	 */
	private void checkChanges() {
		if (!TagMapApp.tmUserPreferences.getNAME().equalsIgnoreCase(Name)) {
			isProfileInfoChanged = true;
		}
		if (!TagMapApp.tmUserPreferences.getDESC().equalsIgnoreCase(Desc)) {
			isProfileInfoChanged = true;
		}
	}

	/**
	 * Stores chooserType and the returned filePath so reinitializeImageChooser can rebuild an
	 * equivalent manager. If choose throws, the trace is printed and no picker opens.
	 */
	private void addPicture() {
		// 291: pick picture request of the image chooser
		chooserType = 291;
		imageChooserManager = new ImageChooserManager(this, 291, getPackageName(), true);
		imageChooserManager.setImageChooserListener(this);
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long taps are only attached to filled slots, so mPicPosition is a valid index here. Removing
	 * index 1 from [a,b,c] leaves [a,c], and the refresh then draws a and c in slots 0 and 1 with
	 * the add icon in slot 2.
	 */
	@SuppressWarnings("deprecation")
	private void deletePictureAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you sure you want to delete photo ?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pictureList.remove(mPicPosition);
				refreshProfilePictures();
				isProfileInfoChanged = true;
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each branch is a separate if, and a view matches at most one of them. A slot tap only
	 * records the position; whether the new picture replaces or appends is decided in the upload
	 * callback.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(imgUserPic[0])){
			mPicPosition = 0;
			addPicture();
		}
		if(v.equals(imgUserPic[1])){
			mPicPosition = 1;
			addPicture();
		}
		if(v.equals(imgUserPic[2])){
			mPicPosition = 2;
			addPicture();
		}
		if(v.equals(imgUserPic[3])){
			mPicPosition = 3;
			addPicture();
		}
		if(v.equals(imgUserPic[4])){
			mPicPosition = 4;
			addPicture();
		}

		if (v.equals(btnGender)) {
			showGenderAlert();
		}
		if (v.equals(btnAge)) {
			showAgeAlert();
		}
		if (v.equals(btnVisibility)) {
			showVisibilityAlert();
		}

		if (v.equals(tvUserTags)) {
			Intent intent = new Intent(context, AddTagActivity.class);
			intent.putExtra("tag", modifiedList);
			startActivityForResult(intent, GET_TAG);
		}
		if (v.equals(btnSave)) {

			// Both paths validate first. A registered user goes through change detection and
			// handleDataSaveAction, while a new user is logged to analytics and the signup request
			// is posted at once.
			if (TMCommonUtility.isRegisteredUser()) {
				if (isValidInput()) {
					checkChanges();
					handleDataSaveAction();
				}
			} else {
				if (isValidInput()) {
					tracker.sendEvent("ui_action", "SignUp_Clicked", "SignUp", 5L);
					FlurryAgent.logEvent("SignUp_Clicked");
					
					new AsyncTaskNewRegistration(SIGNUP_PROCESS).execute();
				}
			}
		}
		
		if(v.equals(btnHelp)){
			String url = "http://app.example/help/register.html";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
		}
	}

	/**
	 * Returning true marks the long tap as handled, so no tap event follows and the chooser does
	 * not open as well as the delete dialog.
	 */
	@Override
	public boolean onLongClick(View v) {
		
		if(v.equals(imgUserPic[0])){
			mPicPosition = 0;
			deletePictureAlert();
		}
		if(v.equals(imgUserPic[1])){
			mPicPosition = 1;
			deletePictureAlert();
		}
		if(v.equals(imgUserPic[2])){
			mPicPosition = 2;
			deletePictureAlert();
		}
		if(v.equals(imgUserPic[3])){
			mPicPosition = 3;
			deletePictureAlert();
		}
		if(v.equals(imgUserPic[4])){
			mPicPosition = 4;
			deletePictureAlert();
		}
		
		return true;
	}

	
	/**
	 * Only acts for registered users and is called twice around an update. The first call posts
	 * the update when something changed; after a successful reply the flag is false, so the second
	 * call shows the saved message and finishes with the "Saved" action.
	 */
	private void handleDataSaveAction() 
	{
		if (TMCommonUtility.isRegisteredUser()) // Registered user
		{
			if (isProfileInfoChanged) { // if changes in profile
				try {
					new AsyncTaskNewRegistration(UPDATE_USER_PROCESS, encodeIntoJson(freshTagList)).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				TMCommonUtility.showToast(context, "Saved successfully.");
				setResult(RESULT_OK, new Intent().setAction("Saved"));
				finish();
			}
		}
	}

	/**
	 * Request codes 291 and 294 go to the image chooser, which is rebuilt first when the activity
	 * lost it. The tag editor's result refills modifiedList in place and redraws the tags before
	 * compareListValue reads tempMyTags, so that order has to stay.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 291: pick picture, 294: capture picture
		if ((resultCode == RESULT_OK)
		&& ((requestCode == 291) 
		|| (requestCode == 294))) 
		{
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, data);
		}
		else if (resultCode == RESULT_OK && requestCode == GET_TAG)
		{
			Bundle b = data.getExtras();
			modifiedList.clear();
			modifiedList.addAll((ArrayList<TagBean>) b.getSerializable("item"));
			handleTagsDisplay(modifiedList);

			isProfileInfoChanged = true; // Changes in Tags
			// Diffs against the tag string stored in preferences, not against the list as it was
			// loaded, so repeated edits before a save are each measured from the last saved state.
			freshTagList = compareListValue(tempMyTags); // Compare Modified & Old Tag List
		}
	}

	/**
	 * The callback may arrive off the UI thread, so all the work is posted to it. The decoded
	 * thumbnail is shown in the slot at once as a preview, and only the name returned by a
	 * successful upload goes into pictureList.
	 */
	@Override
	public void onImageChosen(final ChosenImage image) 
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) 
				{
					Bitmap bitmapImage = BitmapFactory.decodeFile(image.getFileThumbnail());
					if (bitmapImage != null) 
					{
						isProfileInfoChanged = true;
						imgUserPic[mPicPosition].setImageBitmap(bitmapImage);
						
						PictureUploader picUploader = new PictureUploader(context, "profile_image");
						picUploader.uploadPicture(new CallBackHander()
						{
							// With two pictures, tapping slot 0 gives mPicPosition 0, which is
							// below size 2, so index 0 is replaced; tapping the add slot gives 2,
							// equal to size, so the name is appended and a third slot opens. On
							// failure only a toast shows and the preview stays in the slot.
							@Override
							public void handleOnSuccess(Object value) {
								// A tapped picture is replaced; the slot after the last adds one.
								if (mPicPosition < pictureList.size()) pictureList.set(mPicPosition, (String) value);
								else pictureList.add((String) value);
								refreshProfilePictures();
							}
							@Override
							public void handleOnFailure(Object error){
								TMCommonUtility.showToast(context, String.valueOf(error));
							}
						}, bitmapImage);
					}
				}
			}
		});
	}

	/**
	 * Chooser errors can come from a background thread, so the toast is posted to the UI thread.
	 */
	@Override
	public void onError(final String reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TMCommonUtility.showToast(context, reason);
			}
		});
	}

	/**
	 * Rebuilds the manager with the same request type and output path and reinitializes it with
	 * filePath, so a result delivered after recreation can still be submitted.
	 */
	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(this, chooserType, getPackageName(), true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	/**
	 * Walks the cursor once per row, mapping a stored is_selected of 0 to false and any other
	 * value to true. An empty table gives an empty list; the cursor is closed before returning.
	 */
	private ArrayList<TagBean> getTagListFromDB() {
		ArrayList<TagBean> arrayList = new ArrayList<TagBean>();
		Cursor cursor = TagTable.getAllTags(db);

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			boolean select;
			if (cursor.getInt(cursor.getColumnIndex("is_selected")) == 0) {
				select = false;
			} else {
				select = true;
			}
			arrayList.add(new TagBean(cursor.getString(cursor.getColumnIndex("tag_name")), cursor.getInt(cursor.getColumnIndex("tag_status")), select));
			cursor.moveToNext();
		}
		TMCommonUtility.printStatement(TAG, "Database List Size = " + arrayList.size());
		cursor.close();
		return arrayList;
	}

	// Compare saved tags with current tags: added tags get status 1, removed tags -1
	private ArrayList<TagBean> compareListValue(String currentTags) {
		// Example: stored "a,b" and current "b,c" give c with status 1 and a with status -1,
		// returned as [c, a] because added tags come before removed ones.
		ArrayList<String> prevTagList = new ArrayList<String>();
		ArrayList<String> currentTagList = new ArrayList<String>();
		ArrayList<TagBean> addedList = new ArrayList<TagBean>();
		ArrayList<TagBean> removedList = new ArrayList<TagBean>();
		
		// Take out tags value from String to list
		String[] prevArray = TagMapApp.tmUserPreferences.getTag().split(",");
		String[] currentArray = currentTags.split(",");

		for (int i = 0; i < prevArray.length; i++) {
			prevTagList.add(prevArray[i]);
		}
		for (int i = 0; i < currentArray.length; i++) {
			currentTagList.add(currentArray[i]);
		}

		ArrayList<String> list = CompareArrayList(prevTagList, currentTagList);
		for (int i = 0; i < list.size(); i++) {
			removedList.add(new TagBean(list.get(i), -1));
		}

		// removeAll deletes every copy of each previous name, so only names that are new compared
		// with the stored string remain.
		currentTagList.removeAll(prevTagList);

		for (int i = 0; i < currentTagList.size(); i++) {
			addedList.add(new TagBean(currentTagList.get(i), 1));
		}
		ArrayList<TagBean> freshList = new ArrayList<TagBean>();

		addedList.addAll(removedList);
		freshList.addAll(addedList);

		return freshList;
	}

	/**
	 * Returns each name in prevList that is missing from currentList, once each and in prevList
	 * order, using a list lookup per name. It also prints every result to standard output.
	 */
	ArrayList<String> CompareArrayList(ArrayList<String> prevList, ArrayList<String> currentList) {
		ArrayList<String> output = new ArrayList<String>();

		for (int i = 0; i < prevList.size(); i++) 
		{
			String tagName = prevList.get(i);
			if (!currentList.contains(tagName) && !output.contains(tagName)) 
			{
				output.add(tagName);
			}
		}

		for (int i = 0; i < output.size(); i++)
		{
			System.out.println("New list : " + output.get(i));
		}

		return output;
	}

	/**
	 * A "success" value of "1" stores the new user id and every member captured by isValidInput,
	 * uses ModifiedDate as both sync times, and writes the tags to the table. Any other value
	 * shows the server's "error" text; a missing key or bad JSON lands in the catch, and both
	 * cases return false.
	 */
	private boolean checkUserRegistration(String response) // After registration call
	{
		Boolean isRegistrationSuccess = true;
		try {
			JSONObject mainJsonObject = new JSONObject(response);

			if (mainJsonObject.getString("success").trim().equalsIgnoreCase("1")) // registration successful
			{
				TagMapApp.tmUserPreferences.setUserID(mainJsonObject.getInt("UserId"));
				
				if(StringUtility.isNotNullOrEmpty(Name))
				{
					TagMapApp.tmUserPreferences.setNAME(Name);
				}
				else {
					TagMapApp.tmUserPreferences.setNAME("Name");
				}
				
				// An empty gender button stores the literal "Gender" instead of an empty string.
				if(StringUtility.isNotNullOrEmpty(GenderStr))
				{
					TagMapApp.tmUserPreferences.setGENDER(GenderStr);
				}
				else {
					TagMapApp.tmUserPreferences.setGENDER("Gender");
				}
				
				
				TagMapApp.tmUserPreferences.setPASSWORD(Password);
				TagMapApp.tmUserPreferences.setAGE(Age);
				TagMapApp.tmUserPreferences.setTag(Tags);
				TagMapApp.tmUserPreferences.setDESC(Desc);
				TagMapApp.tmUserPreferences.setEMAIL(Email);
				TagMapApp.tmUserPreferences.setIMAGEURL(ProfilePics);
				TagMapApp.tmUserPreferences.setVISIBILITYTYPE(Visibility);
				TagMapApp.tmUserPreferences.setSyncTime(System.currentTimeMillis());
				TagMapApp.tmSyncDateTimePreferences.setUserDataSyncDateTime(mainJsonObject.getString("ModifiedDate"));
				TagMapApp.tmSyncDateTimePreferences.setTagSyncDateTime(mainJsonObject.getString("ModifiedDate"));
				
				saveAndUpdateTagsInDatabase();
			} 
			else // registration fail
			{
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
				isRegistrationSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isRegistrationSuccess = false;
		}

		return isRegistrationSuccess;
	}

	/**
	 * On success it writes the edited fields to preferences and the tag table first, then reads
	 * the optional SyncDate and Tags values. Each of those is a JSON document stored as a string
	 * and parsed again, and Tags holds its list in another string under TagList.
	 */
	private boolean checkUserUpdate(String response) {

		Boolean isSuccess = true;
		try {
			JSONObject mainJsonObject = new JSONObject(response);
			if (mainJsonObject.getString("success").trim().equalsIgnoreCase("1")) 
			{
				TagMapApp.tmUserPreferences.setNAME(Name);
				TagMapApp.tmUserPreferences.setGENDER(GenderStr);
				TagMapApp.tmUserPreferences.setAGE(Age);
				TagMapApp.tmUserPreferences.setTag(Tags);
				TagMapApp.tmUserPreferences.setDESC(Desc);
				TagMapApp.tmUserPreferences.setIMAGEURL(ProfilePics);
				TagMapApp.tmUserPreferences.setVISIBILITYTYPE(Visibility);
				TagMapApp.tmUserPreferences.setSyncTime(System.currentTimeMillis());
				saveAndUpdateTagsInDatabase();

				if (StringUtility.isNotNullOrEmpty(mainJsonObject.getString("SyncDate"))) {
					JSONObject joSyncTime = new JSONObject(mainJsonObject.getString("SyncDate"));
					TagMapApp.tmSyncDateTimePreferences.setUserDataSyncDateTime(joSyncTime.getString("Profile"));
					TagMapApp.tmSyncDateTimePreferences.setTagSyncDateTime(joSyncTime.getString("Tags"));
				}

				if (StringUtility.isNotNullOrEmpty(mainJsonObject.getString("Tags"))) {
					JSONObject joTags = new JSONObject(mainJsonObject.getString("Tags"));
					JSONArray jaTags = new JSONArray(joTags.getString("TagList"));
					if (jaTags != null) {
						ArrayList<TagBean> arrayList = new ArrayList<TagBean>();
						for (int i = 0; i < jaTags.length(); i++) {
							// Tags the parser returns as null are skipped, so only parsed entries
							// reach the database.
							TagBean tag = LoginDataParser.parseJsonResponse((JSONObject) jaTags.get(i));
							if (tag != null) {
								arrayList.add(tag);
							}
						}
						// Saving update in database
						saveServerTagsIntodatabase(arrayList);
					}
				}
			}
			else {
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.showToast(context, error);
				isSuccess = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Writes modifiedList into the tag table: existing rows only get their selected flag set to
	 * match, and missing rows are inserted with the tag's status, a non-admin flag and its
	 * selected flag.
	 */
	private void saveAndUpdateTagsInDatabase() {

		for (int i = 0; i < modifiedList.size(); i++) {
			boolean isTagSaved = TagTable.isTagSave(db, modifiedList.get(i).getTagName());

			if (isTagSaved)
			{
				if (modifiedList.get(i).isSelected()) {
					TagTable.updateTag(db, modifiedList.get(i).getTagName(), TagTable.TAG_SELECTED_YES);
				} else {
					TagTable.updateTag(db, modifiedList.get(i).getTagName(), TagTable.TAG_SELECTED_NO);
				}
			}
			else {
				if (modifiedList.get(i).isSelected()) {
					TagTable.insertTag(db, modifiedList.get(i).getTagName(), modifiedList.get(i).getTagStatus(), TagTable.TAG_ADMIN_NO, TagTable.TAG_SELECTED_YES);
				} else {
					TagTable.insertTag(db, modifiedList.get(i).getTagName(), modifiedList.get(i).getTagStatus(), TagTable.TAG_ADMIN_NO, TagTable.TAG_SELECTED_NO);
				}
			}
		}
	}

	/**
	 * Marks every server tag with a non-empty name as selected, updating or inserting as needed,
	 * and appends the joined names to the stored tag string. Stored "a" plus server [b, c] gives
	 * "a,b,c".
	 */
	private void saveServerTagsIntodatabase(ArrayList<TagBean> tagList) {

		String myTags = "";
		if (tagList != null && tagList.size() > 0) 
		{
			Boolean isFirst = true;
			for (int i = 0; i < tagList.size(); i++) 
			{
				if (StringUtility.isNotNullOrEmpty(tagList.get(i).getTagName())) {

					if (isFirst == true) {
						myTags = tagList.get(i).getTagName();
						isFirst = false;
					} else {
						myTags = myTags + "," + tagList.get(i).getTagName();
					}

					boolean isTagSaved = TagTable.isTagSave(db, tagList.get(i).getTagName());
					if (isTagSaved) {
						TagTable.updateTag(db, tagList.get(i).getTagName(), TagTable.TAG_SELECTED_YES);
					} else {
						TagTable.insertTag(db, tagList.get(i).getTagName(), tagList.get(i).getTagStatus(), TagTable.TAG_ADMIN_NO, TagTable.TAG_SELECTED_YES);
					}
				}
			}
		}

		if (TagMapApp.tmUserPreferences.getTag().length() > 0) {
			TagMapApp.tmUserPreferences.setTag(TagMapApp.tmUserPreferences.getTag() + "," + myTags.trim());
		} else {
			TagMapApp.tmUserPreferences.setTag(myTags.trim());
		}
	}

	/**
	 * Copies only each tag's name and status into new beans before serializing, so the request
	 * carries those two values per tag. An empty list encodes to "[]".
	 */
	private String encodeIntoJson(ArrayList<TagBean> updateList) throws JSONException {

		ArrayList<TagBean> list = new ArrayList<TagBean>();
		for (int i = 0; i < updateList.size(); i++) {
			list.add(new TagBean(updateList.get(i).getTagName(), updateList.get(i).getTagStatus()));
		}

		JSONArray jsArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			jsArray.put(list.get(i).getJSONObject());
		}

		TMCommonUtility.printStatement(TAG, "Final String = " + jsArray.toString());
		return jsArray.toString();
	}

	/**
	 * The choice only changes the button text and marks the profile changed; isValidInput reads
	 * the text later and derives Gender from its first letter.
	 */
	private void showGenderAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String[] arrayGender = getResources().getStringArray(R.array.gender_type_name);

		builder.setTitle("Choose Gender");
		builder.setItems(arrayGender, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				btnGender.setText(arrayGender[pos]);
				isProfileInfoChanged = true;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Choices come from a resource array and are shown as button text, which checkAgeValue later
	 * parses as an integer.
	 */
	private void showAgeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String[] arrayAge = getResources().getStringArray(R.array.from_age_type_value);

		builder.setTitle("Choose Age");
		builder.setItems(arrayAge, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				btnAge.setText(arrayAge[pos]);
				isProfileInfoChanged = true;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The chosen text is sent unchanged as Visibility in the update request and stored in
	 * preferences on success.
	 */
	private void showVisibilityAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String[] arrayVisibility = getResources().getStringArray(R.array.visibility_type_name);

		builder.setTitle("Choose Visibility");
		builder.setItems(arrayVisibility, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				btnVisibility.setText(arrayVisibility[pos]);
				isProfileInfoChanged = true;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * An empty id means no registration yet, so register is called and the logged id is still
	 * empty at that point. The push id preference is only set here when an id already exists.
	 */
	private void registerPushNotification() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			Log.v("Sign", "Registered : " + regId);
		} else {
			Log.v("Sign", "Already registered : " + regId);
			TagMapApp.tmUserPreferences.setPushID(regId);
		}
	}

	/**
	 * Throws a NullPointerException whose message is the error_config string formatted with the
	 * given name, but only when the reference is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	/****************************************************
	 * Call to Server
	 ***************************************************/
	@SuppressWarnings("unused")
	private class AsyncTaskNewRegistration extends AsyncTask<Void, Void, String> 
	{
		/**
		 * ProcessName picks the request and the response handling. tag carries the JSON tag diff
		 * for updates and stays null for signup.
		 */
		String ProcessName;
		WebService webService;
		ProgressDialog pleaseWaitDialog;
		String tag;

		/**
		 * Used for profile updates; tag is the array string from encodeIntoJson.
		 */
		public AsyncTaskNewRegistration(String processName, String tag) {
			super();
			this.ProcessName = processName;
			this.tag = tag;
		}

		/**
		 * Used for signup, which sends the full Tags string instead of a diff.
		 */
		public AsyncTaskNewRegistration(String processName) {
			super();
			this.ProcessName = processName;
		}

		/**
		 * The dialog is shown before the background work starts. Cancelling it cancels the task,
		 * so onCancelled dismisses the dialog and onPostExecute does not run.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pleaseWaitDialog = new ProgressDialog(context);
			pleaseWaitDialog.show();
			pleaseWaitDialog.setMessage("Loading...");

			this.pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		/**
		 * Reads the members that isValidInput set on the UI thread, along with preference values.
		 * Signup also sends the device id, push id and location; update sends the user id, the tag
		 * diff and the last tag sync time. If neither name matches, the result is "".
		 */
		@Override
		protected String doInBackground(Void... params) 
		{
			String response = "";
			webService = new WebService(context);

			if (ProcessName.equalsIgnoreCase(SIGNUP_PROCESS)) {
				response =  webService.postData(URLNameValuePairBuilder.NewUser.functionRegisterUser,
						URLNameValuePairBuilder.NewUser.setRegisterUserParameter(Name, Gender, Age, Email, Password, Desc, ProfilePics, Tags,
																				 TMCommonUtility.getDeviceId(context), TagMapApp.tmUserPreferences.getPushID(),
																				 "a", myLocation.getLatitude(),myLocation.getLongitude()));
			}

			if (ProcessName.equalsIgnoreCase(UPDATE_USER_PROCESS)) {
				response =  webService.postData(URLNameValuePairBuilder.UpdateUser.functionUpdateUserProfile,
						URLNameValuePairBuilder
								.UpdateUser
								.setUpdateUserProfileParameter(TagMapApp.tmUserPreferences.getUserID(),
																Name,
																Gender,
																Age,
																Desc,
																ProfilePics,
																Visibility,
																tag,
																TagMapApp.tmSyncDateTimePreferences.getTagSyncDateTime()));
			}
			return response;
		}

		/**
		 * Only dismisses the dialog, leaving the form as it was so the user can try again.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			pleaseWaitDialog.dismiss();
		}

		/**
		 * "-1" and "-2" from the web service are treated as a busy server and a missing
		 * connection, as the messages show; anything else goes to the parser for the current
		 * process.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("-1")) {
				pleaseWaitDialog.dismiss();
				TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
			} else if (result.equals("-2")) {
				pleaseWaitDialog.dismiss();
				TMCommonUtility.showToast(context, "Check your Internet Connection.");
			} else 
			{
				if (ProcessName.equalsIgnoreCase(SIGNUP_PROCESS)) 
				{ // Handle registration response
					if (!checkUserRegistration(result)) {
						pleaseWaitDialog.dismiss();
						TMCommonUtility.showToast(context, "Error in Profile Creation.");
					}
					else { // Success
						// After signup succeeds: hide the keyboard, log the action, start message
						// syncing, return RESULT_OK with the "Finish" action and close the screen.
						TMCommonUtility.hideSoftKeyboard(context);
						SessionM.getInstance().logAction("register");
						SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
						
						startService(new Intent(context, MessageSyncServices.class));
						setResult(RESULT_OK, new Intent().setAction("Finish"));
						TMCommonUtility.showToast(context, "Your Profile Created Successfully.");
						pleaseWaitDialog.dismiss();

						finish();
					}
				}

				if (ProcessName.equalsIgnoreCase(UPDATE_USER_PROCESS)) 
				{ // Handle update response
					if (checkUserUpdate(result)) 
					{
						// Clearing the flag before calling handleDataSaveAction makes that call
						// show the saved message and finish instead of posting again.
						isProfileInfoChanged = false;
						pleaseWaitDialog.dismiss();
						handleDataSaveAction();
					}
					else {
						pleaseWaitDialog.dismiss();
						TMCommonUtility.showToast(context, "Error in Saving, Try later");
					}
				}
			}
		}
	}
}
