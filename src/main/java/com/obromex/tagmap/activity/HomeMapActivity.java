package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.obromex.tagmap.adapter.TagAdapter;
import com.obromex.tagmap.animation.AnimationFactory;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.data.HomeListData;
import com.obromex.tagmap.data.HomeMapData;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.database.MessageTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.MapDataParser;
import com.obromex.tagmap.parser.TagDataSyncParser;
import com.obromex.tagmap.services.MessageSyncServices;
import com.obromex.tagmap.ui.BadgeView;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.sessionm.api.PortalButton;
import com.sessionm.api.SessionM;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

public class HomeMapActivity extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener, TextWatcher {
	
	private Activity context;
	private static String TAG = "HomeMapActivity";
	private final String AUTO_SUGGESTION_TAG = "auto_suggestion_tag";
	private final String PROCESS_GET_ALL_NEAR_USER = "get_all_near_user_location";
	private final String PROCESS_SET_VISIBILITY     = "set_user_visibility";
	private ImageButton btnMapList, btnMessages, btnVisibility, btnSettings, imageButtonContact;
	private TextView textViewProcessMessage;
	private ViewFlipper viewFlipper;
	public HomeListData mHomeListData;
	private boolean isMapVisible = true, isUserVisible = true, isMapFirstTime = true;
	private MultiAutoCompleteTextView multiTextViewSearchTag;
	private TagAdapter autoSuggestionTagAdapter;
	private BadgeView badgeUnreadCount;
	private HomeMapData mHomeMapData;
	public Tracker tracker;
	/**
	 * Cleared in onPreExecute and set again in onPostExecute. While it is false, getAllNearUsers
	 * and onResume start no fetch.
	 */
	private boolean isAsyncTaskFree = true;  //For knowing whether AsyncTask is in use or not
    private SQLiteDatabase db;
    private int stringLength = 0;
	private String addedTag = "";	
	private PortalButton mPortalButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		EasyTracker.getInstance().setContext(context.getApplicationContext());
		tracker = EasyTracker.getTracker();
		db = TagMapApp.getDatabase();
		this.setContentView(R.layout.activity_home_map);		
		checkPlayService();
		setupView();
		setupData();
	}
	
	private void setupView(){
		btnMapList       = (ImageButton)findViewById(R.id.Tab_Bar_btnMapList);
		btnMessages      = (ImageButton)findViewById(R.id.Tab_Bar_btnMessages);
		btnVisibility    = (ImageButton)findViewById(R.id.Tab_Bar_btnVisibility);
		btnSettings      = (ImageButton)findViewById(R.id.Tab_Bar_btnSettings);
		multiTextViewSearchTag = (MultiAutoCompleteTextView)findViewById(R.id.map_textViewSearch);
		imageButtonContact = (ImageButton)findViewById(R.id.map_imageButtonContact);
		viewFlipper      = (ViewFlipper)findViewById(R.id.map_viewFlipper);
		textViewProcessMessage = (TextView)findViewById(R.id.map_textViewProcessMessage);
		mPortalButton    = (PortalButton)findViewById(R.id.portalButton);
		
		if( SessionM.getInstance().getSessionState() == SessionM.State.STARTED_ONLINE){
			mPortalButton.setVisibility(View.VISIBLE);
		} else{
			mPortalButton.setVisibility(View.GONE);
		}
		
		int buttonWidth = getScreenWidth() / 4;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT );	
		btnMapList.setLayoutParams(lp);
		btnMessages.setLayoutParams(lp);
		btnVisibility.setLayoutParams(lp);
		btnSettings.setLayoutParams(lp);
		
		LinearLayout layoutTabBar = (LinearLayout) findViewById(R.id.layout_tabbar);
		TMCommonUtility.setTextureBackground(layoutTabBar);
		
		badgeUnreadCount = new BadgeView(this, btnMessages);
		
		btnMapList.setSelected(true);
		
		mHomeMapData = new HomeMapData(this);
		mHomeListData = new HomeListData(this);
	}
	
	private void setupData(){
		// Matches the 3-character check in onTextChanged before a suggestion request.
		multiTextViewSearchTag.setThreshold(3);
		multiTextViewSearchTag.setTokenizer(new CustomCommaTokenizer());
		multiTextViewSearchTag.addTextChangedListener(this);
		multiTextViewSearchTag.setOnKeyListener(this);
		btnMapList.setOnClickListener(this);
		btnMessages.setOnClickListener(this);
		btnVisibility.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		imageButtonContact.setOnClickListener(this);
		
		if(isMapVisible){
			btnMapList.setImageResource(R.drawable.ic_list);
		} else {
			btnMapList.setImageResource(R.drawable.ic_map);
		}		
	}
	
	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE");
		intentFilter.addAction("com.obromex.tagmap.BROADCAST_INTENT_CONTACT");
		registerReceiver(myBroadcastReceiver, intentFilter);
		
		isUserVisible = TagMapApp.tmUserPreferences.getVISIBILITY();
		if(isUserVisible){
			if( TMCommonUtility.isLocationShare(context) ){
			   btnVisibility.setImageResource(R.drawable.bg_visibility_on);
			} else {
				btnVisibility.setImageResource(R.drawable.bg_visibility_off);
			}
		} else {
			btnVisibility.setImageResource(R.drawable.bg_visibility_off);
		}
		
		showUnReadCount();
		multiTextViewSearchTag.setText("");
		TMCommonUtility.hideSoftKeyboard(context);
		
		if( TMCommonUtility.isRegisteredUser() == false ){
			TMCommonUtility.showLoginAlert(context);	
			mHomeMapData.setCenterLocation(true);
		} else if( (isAsyncTaskFree) && (mHomeMapData.googleMap != null) && (isMapFirstTime) ){
			// Only the first resume with a ready map fetches users. Later resumes keep the shown
			// data, and a premium pin result fetches again.
			isMapFirstTime = false;
			mHomeMapData.setCenterLocation(true);
			getAllNearUsers();
		}
		super.onResume();
		
		if( TMCommonUtility.isRegisteredUser() == true ){
			SessionM.getInstance().logAction("visit");
			SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// From the map, back leaves through ExitActivity. From the list, it flips back to the map
		// instead.
		if( isMapVisible == true){			
			super.onBackPressed();
			Intent intentExit = new Intent(context, ExitActivity.class);
			intentExit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentExit);
			finish();
		} else {
			btnMapList.setImageResource(R.drawable.ic_list);
			isMapVisible = true;
			AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == HomeMapData.REQUEST_CODE_PREMIUM_PIN){
			if(resultCode == RESULT_OK){
				getAllNearUsers();
			}
		}
	}
	
	
	public void getAllNearUsers(){
		if( (TMCommonUtility.isRegisteredUser() == true) && (isAsyncTaskFree) ) {
			// With an empty search box the query stays empty and all nearby users are requested.
			String searchQuery = "";
			if(multiTextViewSearchTag.length() > 0){
				if( multiTextViewSearchTag.getText().toString().contains(",")){
					// Drops everything after the last comma, the tag still being typed. "Age:
					// 20-25,foo" searches "Age: 20-25".
					int index = multiTextViewSearchTag.getText().toString().lastIndexOf(",");  //last found at index
					searchQuery = modifySearchQuery(multiTextViewSearchTag.getText().toString().substring(0, index));
				}
				else {
					searchQuery = modifySearchQuery(multiTextViewSearchTag.getText().toString());
				}		
			} 
			if( mHomeMapData.googleMap != null){
				// mRedoSearchDistance is sent as the search radius.
				new AsyncTaskHomeMap(PROCESS_GET_ALL_NEAR_USER, searchQuery, mHomeMapData.mRedoSearchDistance).execute();
			} 
		} 
	}
	
	private void showUnReadCount() {
		if( TMCommonUtility.isRegisteredUser() == true ){	
			startService(new Intent(this, MessageSyncServices.class));
	
			int countMessage = MessageTable.getUnreadMessageCount(db);
			int countRequest = ContactTable.getPendingRequestCount(db);
			// The badge shows unread messages plus pending contact requests together.
			int count = countMessage + countRequest;
			
			// Single digits get a space on each side so the badge keeps its width. A count of 7
			// shows " 7 ".
			if (count > 9) {
				badgeUnreadCount.setText("" + count);
			} else {
				badgeUnreadCount.setText(" " + count + " ");
			}
			if (count > 0) {
				badgeUnreadCount.show();		
			} else {
				badgeUnreadCount.hide();
			}
		} else {
		  badgeUnreadCount.hide();	
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}
	
	BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE")) {
				showUnReadCount();
			}else if(intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_CONTACT")){
				showUnReadCount();
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		if(v.equals(btnMapList)){			
			tracker.sendEvent("ui_action", "Map_Clicked", "Map", 5L);	//Google Analytics
			FlurryAgent.logEvent("Map_Clicked");					//Flurry Analytics	
			if(isMapVisible == true){
				btnMapList.setImageResource(R.drawable.ic_map);
				isMapVisible = false;
				AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);				
			} else {
				btnMapList.setImageResource(R.drawable.ic_list);
				isMapVisible = true;
				AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
			}
		}
		if(v.equals(btnMessages)){
			tracker.sendEvent("ui_action", "Message_Clicked", "Messages", 5L); 	//Google Analytics
			FlurryAgent.logEvent("Message_Clicked");						//Flurry Analytics
			
			if(TagMapApp.tmUserPreferences.getUserID() != 0){
				Intent intent = new Intent(context, MessagesActivity.class);
				startActivity(intent);
			} else {
				TMCommonUtility.showLoginAlert(context);
			}
		}
		if(v.equals(btnVisibility)){
			tracker.sendEvent("ui_action", "Visibility_Clicked", "Visibility", 5L); //Google Analytics
			FlurryAgent.logEvent("Visibility_Clicked");						    //Flurry Analytics
			
			if( TMCommonUtility.isRegisteredUser() == true ){
				if( TMCommonUtility.isLocationShare(context) == true ){
					   // Requests the opposite of the current state: 0 hides a visible user, 1
					   // shows a hidden one. The local flag flips only after the server reports
					   // success.
					   if(isUserVisible){
							new AsyncTaskHomeMap(PROCESS_SET_VISIBILITY, 0, "").execute();
						} else {
							new AsyncTaskHomeMap(PROCESS_SET_VISIBILITY, 1, "").execute();
						}
				} else {
					TMCommonUtility.showLocationAlert(context);
				}
			} else {
				// Unregistered users send the device ID with the request.
				if(isUserVisible){
					new AsyncTaskHomeMap(PROCESS_SET_VISIBILITY, 0, TMCommonUtility.getDeviceId(context)).execute();
				} else {
					new AsyncTaskHomeMap(PROCESS_SET_VISIBILITY, 1, TMCommonUtility.getDeviceId(context)).execute();
				}
			}
		}
		if(v.equals(btnSettings)){
			tracker.sendEvent("ui_action", "Settings_Clicked", "Settings", 5L); 	//Google Analytics
			FlurryAgent.logEvent("Settings_Clicked");							//Flurry Analytics
			
			if( TMCommonUtility.isRegisteredUser() == true ){
				Intent intent = new Intent(context, MyProfileViewActivity.class);
				startActivity(intent);
			} else {
				TMCommonUtility.showLoginAlert(context);
			}
		}
		
		if(v.equals(imageButtonContact)){
			tracker.sendEvent("ui_action", "Contact_Clicked", "Contact", 5L); 	//Google Analytics
			FlurryAgent.logEvent("Contact_Clicked");							//Flurry Analytics
			
			if( TMCommonUtility.isRegisteredUser() == true ){
			 Intent intent = new Intent(context, ContactActivity.class);
			 startActivity(intent);
			} else {
				TMCommonUtility.showLoginAlert(context);
			}
		}
		
	}
	
	private void parseNearUserLocation(final String result) {
		textViewProcessMessage.setVisibility(View.VISIBLE);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject mainJsonObject;
				try {
					mainJsonObject = new JSONObject( result);
					String Success = mainJsonObject.getString("success").trim();
					if( Success.equalsIgnoreCase("1")){
					    ArrayList<MapContactBean> userList = MapDataParser.getParsedMapResult(result, false);
					    mHomeMapData.refreshData(userList);
					    mHomeListData.refreshData(userList);	
					    
					    // The empty-result toast shows only when a search filter was typed.
					    if(multiTextViewSearchTag.length() > 0){
					    	if( userList.size() == 0){
					    		TMCommonUtility.showToast(context, "No results found.");
					    	}
					    }
					}else {
					  String error = mainJsonObject.getString("error").trim();
					  TMCommonUtility.showToast(context, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				textViewProcessMessage.setVisibility(View.GONE);
			}
		});
		
	}
	
	private void parseVisibilityDetail(final String result){
		JSONObject mainJsonObject;
		try {
			mainJsonObject = new JSONObject( result);
			String Success = mainJsonObject.getString("success").trim();
			if( Success.equalsIgnoreCase("1")){
				// Saved only after a successful reply. The visibility broadcast goes out only when
				// turning visible.
				if(isUserVisible){
					btnVisibility.setImageResource(R.drawable.bg_visibility_off);
					isUserVisible = false;
					TagMapApp.tmUserPreferences.setVISIBILITY(isUserVisible);
				} else {
					isUserVisible = true;
					TagMapApp.tmUserPreferences.setVISIBILITY(isUserVisible);
					btnVisibility.setImageResource(R.drawable.bg_visibility_on);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.obromex.tagmap.BROADCAST_INTENT_VISIBILITY");
					context.sendBroadcast(broadcastIntent);
				}
			}else {
			  String error = mainJsonObject.getString("error").trim();
			  TMCommonUtility.showToast(context, error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Turns typed keys into the forms sent to the server. "gender: Female" becomes "Gender: f".
	 * Within each key, lowercase is checked first, so if both "age" and "AGE" appear, only the
	 * lowercase one is replaced.
	 */
	private static String modifySearchQuery(String modifySearch) {
		if( modifySearch.contains("age")){
			modifySearch = modifySearch.replace("age", "Age");
		} else if(modifySearch.contains("AGE")){
			modifySearch = modifySearch.replace("AGE", "Age");
		}
		if(modifySearch.contains("gender")){
			modifySearch =  modifySearch.replace("gender", "Gender");
		} else if(modifySearch.contains("GENDER")){
			modifySearch = modifySearch.replace("GENDER", "Gender");
		}
		
		if(modifySearch.contains("Male")){
			modifySearch = modifySearch.replace("Male", "m");
		}
		if(modifySearch.contains("Female")){
			modifySearch = modifySearch.replace("Female", "f");
		}		
		return modifySearch;	
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
				// Enter with an empty box only hides the keyboard. Returning true consumes the key
				// so no newline is typed.
				if( ( multiTextViewSearchTag.getText().toString().length() > 0)  && ( mHomeMapData.googleMap != null)){
					TMCommonUtility.hideSoftKeyboard(context);
					getAllNearUsers();
				} else {
					TMCommonUtility.hideSoftKeyboard(context);
				}
                handled = true;
                break;             
            default:
                break;
            }
        }
       return handled;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		addedTag = s.toString();
		
		if( addedTag.contains("age")){
			int index = addedTag.lastIndexOf("age");
			// Opens the picker only when the text ends with "age".
			if(addedTag.substring(index).equalsIgnoreCase("age")){
				showAgeAlert();
			}	
		}
		
		if( addedTag.contains("gender")){
			int index = addedTag.lastIndexOf("gender");
			if(addedTag.substring(index).equalsIgnoreCase("gender")){
				showGenderAlert();
			}	
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		addedTag = s.toString();
		String searchTag = null;
		 String[] tagArr = s.toString().split(",");
		   if(tagArr.length > 0){
			  for(int i = 0; i < tagArr.length; i++){
			   searchTag = tagArr[i];
			  }
			  // Only the last tag is looked up, and only from 3 characters, matching
			  // setThreshold(3).
			  if(searchTag.length() >= 3){
		       new AsyncTaskTagSuggestion(AUTO_SUGGESTION_TAG, searchTag.replace(",", "")).execute();
			  } 
		   }			
	}
	

	
	private void getAutoSuggestTagResult(final String response){
		    ArrayList<String>  AutoSuggestionTaglist = new ArrayList<String>();
		    JSONObject mainJsonObject;
			try {
				mainJsonObject = new JSONObject(response);
				String Success = mainJsonObject.getString("success").trim();
				if( Success.equalsIgnoreCase("1")){
					AutoSuggestionTaglist.clear();
				    AutoSuggestionTaglist = TagDataSyncParser.parseAutoSuggestionTagData(response);
				}else {
				  String error = mainJsonObject.getString("error").trim();
				  TMCommonUtility.showToast(context, error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  if( (AutoSuggestionTaglist != null) && (AutoSuggestionTaglist.size() > 0)){	
			  autoSuggestionTagAdapter = new TagAdapter(context, android.R.layout.simple_dropdown_item_1line, AutoSuggestionTaglist);
			  multiTextViewSearchTag.setAdapter(autoSuggestionTagAdapter);
			  autoSuggestionTagAdapter.notifyDataSetChanged();
		  } else {
			  TMCommonUtility.printStatement(TAG, "No Suggestion");
		  }
		  // Chips are rebuilt only when the text has grown since the last response and the
		  // character before the cursor is a comma.
		  if( (stringLength < addedTag.length()) && (!TextUtils.isEmpty(addedTag))){
			  int startIndex = multiTextViewSearchTag.getSelectionEnd();
			  if(startIndex < 1){
				  startIndex = 1;
			  }
		  	   if( (Character.toString(addedTag.charAt(startIndex -1))).equals(",")){
		  		  addSpanTagText(addedTag);
		  	   }
		  }
		  // Remembers the length handled this time so the next response can tell whether the text
		  // grew.
		  stringLength = addedTag.length();
	}
	
	private void showAgeAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String[] fromArrayAge = getResources().getStringArray(R.array.from_age_type_value);
		final String[] ToArrayAge = getResources().getStringArray(R.array.to_age_type_value);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.layout_age_alert, null);
		builder.setView(dialoglayout);
		builder.setTitle("Select Age");	
		final Spinner fromAgeValue = (Spinner) dialoglayout.findViewById(R.id.from_age_spinner);
        ArrayAdapter<String> agefromadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fromArrayAge);
        agefromadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromAgeValue.setAdapter(agefromadapter);
        final Spinner toAgeValue = (Spinner) dialoglayout.findViewById(R.id.to_age_spinner);
        ArrayAdapter<String> agetoadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item , ToArrayAge);
        agetoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toAgeValue.setAdapter(agetoadapter); 
        
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {          
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	String from = fromAgeValue.getSelectedItem().toString();
            	String to   = toAgeValue.getSelectedItem().toString();
                final String ageValue = ": "+ from +"-"+ to+",";
            	if(stringLength < addedTag.length() + ageValue.length()){
            		if(addedTag.contains("Age:")){
            			int index = addedTag.indexOf("Age:");
            			// Counts on both ages having two digits, as in the example. If a shorter
            			// tag ends the text, substring throws StringIndexOutOfBoundsException.
            			int lastIndex = index + 10;        // for example "Age: 26-30"
            			String replace = addedTag.substring(index, lastIndex);
            			addSpanTagText(addedTag.replace("age", "Age").replace(replace, "").concat(ageValue));
            		} else {
					   addSpanTagText(addedTag.replace("age", "Age").concat(ageValue));
            		}      		
            	}   	
            	stringLength = addedTag.length() + ageValue.length();
            }
        });             
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {          
               @Override
               public void onClick(DialogInterface dialog, int which) {
               }
           });       
        AlertDialog alert = builder.create();
        // Not cancelable, so the age dialog closes only through Done or Cancel.
        alert.setCancelable(false);
        alert.show();
    }
	
	
	private void showGenderAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String[] arrayGender = getResources().getStringArray(R.array.gender_type_name);
		builder.setTitle("Choose Gender");    
		builder.setItems(arrayGender, new DialogInterface.OnClickListener() {
         	@Override
         	public void onClick(DialogInterface dialog, int pos) {
         		String gender = ": "+ arrayGender[pos]+",";	
         		
         		// Any earlier "Gender: Male," or "Gender: Female," tag is removed before the new one
         		// is appended, keeping one gender tag.
         		if(stringLength < addedTag.length() + gender.length()){
            		if(addedTag.contains("Gender: Male")){
            			addSpanTagText(addedTag.replace("gender", "Gender").replace("Gender: Male,", "").concat(gender).trim());
            		}else if(addedTag.contains("Gender: Female")){
            			addSpanTagText(addedTag.replace("gender", "Gender").replace("Gender: Female,", "").concat(gender).trim());
            		}else {
            			addSpanTagText(addedTag.replace("gender", "Gender").concat(gender));
            		}
            	}  
         		stringLength = addedTag.length() + gender.length();         		
         	}
         	});       
      AlertDialog alert = builder.create();
  	  alert.show();
	}		
	
	private void addSpanTagText(String s){
		// The builder holds s.trim(), but offsets come from the untrimmed s, so they line up only
		// when s has no leading spaces.
		SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(s.trim());
		String[] parts = s.split(",");
						
	    int start = 0;		
		 for (int i = 0; i < parts.length; i++) {
			 String part = parts[i];
			 if(!part.equalsIgnoreCase("") && !part.equalsIgnoreCase(null) && part.length() != 0 ){
			 BitmapDrawable bmpDrawable = TMCommonUtility.getBitmapFromText(part.trim(), context);
		     bmpDrawable.setBounds(5, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
		     spanStringBuilder.setSpan(new ImageSpan(bmpDrawable), start, start + part.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		     setSpannableText(spanStringBuilder);
			 }
		     // Moves past the part and its single comma, empty parts too. For "foo,bar," the chips
		     // cover 0-3 and 4-7; for ",bar" the chip covers 1-4.
		     start = start + part.length() + 1;
		 }
	}
	
	private void setSpannableText(final  Spannable ssb) {
		// Posted on the calling thread's looper, the UI thread here, and run 20 ms later. setText
		// fires this activity's TextWatcher again, so the text is replaced only after the current
		// callback returns.
		new Handler().postDelayed(new Runnable() {
	    	public void run() {
	    		multiTextViewSearchTag.setText(ssb);
	    		multiTextViewSearchTag.setSelection(multiTextViewSearchTag.getText().toString().length());
	    	}
		}, 20);
	}
	
	
	
	
	private void checkPlayService() {   //Code for Google Play Services
    
        boolean isInstalled = false;
        try{
            try {
                // Checks only that the package is installed, not its version.
                getPackageManager().getApplicationInfo("com.google.android.gms", 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (isInstalled == false) {
            new AlertDialog.Builder(context)
                .setTitle("Google Play Services")
                .setMessage("The map requires Google Play Services to be installed.")
                .setCancelable(true)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Tries the web link in the Play Store app first, then the market link in
                        // the Play Store app, and last the web link in any app that can open it.
                        try {
                              Intent gotoapp = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                                  gotoapp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                  gotoapp.setPackage("com.android.vending");
                                  startActivity(gotoapp);
                          } catch (ActivityNotFoundException anfe) {
                              try {
		                            Intent gotoapp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
		                            gotoapp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		                            gotoapp.setPackage("com.android.vending");
		                            startActivity(gotoapp);
                              } catch (ActivityNotFoundException anf) {
                                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                                     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                     startActivity(intent);
                              }
                          }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Declining closes the screen, since the map cannot run without Play
                            // Services.
                            context.finish();
                    }
                })
                .create().show();
        }
        } catch (Exception e) {
        	Log.e("Exception: ", e.getMessage());
        }
    }
	
	private class CustomCommaTokenizer extends MultiAutoCompleteTextView.CommaTokenizer {
    	@Override
    	public CharSequence terminateToken(CharSequence text) {
    	    CharSequence returnString =  super.terminateToken(text);
    	    // The base CommaTokenizer ends a picked suggestion with a comma and a space. Dropping
    	    // the last character leaves only the comma, so tags read "a,b," with one separator
    	    // each, which the offset step in addSpanTagText counts on.
    	    return returnString.subSequence(0, returnString.length() - 1);
    	}
    }
	
	// Async Task for Home Map Activity Data parsing
	private class AsyncTaskHomeMap extends AsyncTask< Void , Void, String> {	
		/**
		 * The first constructor fills visibility and deviceID for the visibility call, the second
		 * fills searchQuery and distance for the nearby-users call.
		 */
		String ProcessName, searchQuery; int visibility, distance; String deviceID;
		public AsyncTaskHomeMap(String ProcessName, int visibility, String deviceID){
			this.ProcessName = ProcessName;	this.visibility = visibility; this.deviceID = deviceID;
		}
		public AsyncTaskHomeMap(String ProcessName, String searchQuery, int distance){
			this.ProcessName = ProcessName;	this.searchQuery = searchQuery; this.distance = distance;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isAsyncTaskFree = false;
			if(ProcessName.equalsIgnoreCase(PROCESS_GET_ALL_NEAR_USER)) {
				textViewProcessMessage.setVisibility(View.VISIBLE);
			}else if(ProcessName.equalsIgnoreCase(PROCESS_SET_VISIBILITY)) {
				
			}
		}
		@Override
		protected String doInBackground( Void... params) {
			String response = "";
			if(ProcessName.equalsIgnoreCase(PROCESS_GET_ALL_NEAR_USER)) {				
				// Needs mHomeMapData.lastLocation to be non-null.
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Location.functionGetAllNearbyUsersLocationData, 
						URLNameValuePairBuilder.Location.setGetAllNearbyUsersLocationDataParameter(TagMapApp.tmUserPreferences.getUserID(), mHomeMapData.lastLocation.getLatitude(), 
																	      	  mHomeMapData.lastLocation.getLongitude() , distance, searchQuery));
			} else if(ProcessName.equalsIgnoreCase(PROCESS_SET_VISIBILITY)){
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.UpdateUser.functionSetUserVisibilityData,
				 		       URLNameValuePairBuilder.UpdateUser.setUserVisibilityDataParameter(TagMapApp.tmUserPreferences.getUserID(), visibility, deviceID));
			}
			return response;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			textViewProcessMessage.setVisibility(View.GONE);
			isAsyncTaskFree = true;
			
			// "-1" and "-2" are the failure results of postData for a busy server and no
			// connection. Anything else is parsed as JSON.
			if(result.equals("-1")) {
				TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
			} else if(result.equals("-2")) {
				TMCommonUtility.showToast(context, "Check your Internet Connection.");
			} else {
				if(ProcessName.equalsIgnoreCase(PROCESS_GET_ALL_NEAR_USER)) {
					parseNearUserLocation(result);
				}else if(ProcessName.equalsIgnoreCase(PROCESS_SET_VISIBILITY)){
					parseVisibilityDetail(result);
				}
			}
		}
	}
	
	
	// Async Task for Tag Suggestion parsing
	private class AsyncTaskTagSuggestion extends AsyncTask< Void , Void, String> {
		String ProcessName, tag;
		public AsyncTaskTagSuggestion(String ProcessName, String tag){
			this.ProcessName = ProcessName;	this.tag = tag;
		}
		@Override
		protected String doInBackground( Void... params) {
			String response = "";
			if(ProcessName.equalsIgnoreCase(AUTO_SUGGESTION_TAG)) {
				response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Tags.functionTagSuggest, 
						URLNameValuePairBuilder.Tags.setTagSuggestDataParameter(tag));
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("-1")) {
				TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
			} else if(result.equals("-2")) {
				TMCommonUtility.showToast(context, "Check your Internet Connection.");
			} else {
				if(ProcessName.equalsIgnoreCase(AUTO_SUGGESTION_TAG)) {
					getAutoSuggestTagResult(result);
				}
			}
		}
	}

}
