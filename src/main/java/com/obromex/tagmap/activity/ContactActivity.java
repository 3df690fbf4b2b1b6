/*
 * Shows the user's contacts in three tabs (friends, recent and favorites), each read from the
 * local contact table into a pull-to-refresh list. The radio group sets the static CURRENT_VISIBLE
 * mode, and showContactList rebuilds contactList and its adapter for that mode; the search box
 * filters that same list by name. Pulling down posts the stored sync times to the server and hands
 * the reply to the message sync parser. A long press on a friend or favorite asks for
 * confirmation, runs a server delete, then updates the table and redraws, and a receiver
 * registered while resumed redraws on message or contact broadcasts.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obromex.tagmap.adapter.ContactListAdapter;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.bean.SyncDateBean;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.MessageDataSyncParser;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

public class ContactActivity extends BaseActivity implements TextWatcher,
		PullToRefreshBase.OnRefreshListener<ListView>, RadioGroup.OnCheckedChangeListener {

	private static String	     TAG							= "ContactActivity";

	/**
	 * The activity itself, kept so the anonymous listeners and ContactAsyncTask can build intents,
	 * adapters, dialogs and toasts.
	 */
	private Activity	         context;
	/**
	 * Shared database from TagMapApp, passed to every ContactTable query and status update in this
	 * class.
	 */
	private SQLiteDatabase	     db;
	
	
	private LinearLayout		 layoutRoot;
	private RadioGroup			 rgType;
	private EditText			 searchText;
	private ViewFlipper			 viewFlipper;
	private PullToRefreshListView	 contactlistView;
	private ContactListAdapter		 contactAdapter;
	private TextView					tvNoContact;

	/**
	 * Each mode selects one ContactTable query in showContactList and decides what a long press
	 * does.
	 */
	private static final int	FRIEND_VISIBLE					= 0;
	private static final int	RECENT_VISIBLE					= 1;
	private static final int	FAVORITES_VISIBLE				= 2;
	/**
	 * Static, so every instance of this activity shares it; setupView resets it to friends on each
	 * onCreate, and both showContactList and the long-click listener read it.
	 */
	private static int			CURRENT_VISIBLE					= 0;

	/**
	 * Process names that ContactAsyncTask compares case-insensitively in each of its steps to
	 * choose the server call and the result handling.
	 */
	private final String PROCESS_REFRESH_CONTACT=  "refresh_contact"; 
	private final String PROCESS_DELETE_FRIEND=  "delete_friend"; 
	private final String PROCESS_DELETE_FAVORITE=  "delete_favorite"; 

	
	/**
	 * Rows of the tab on display. showContactList replaces it, and the search filter reads it
	 * without changing it.
	 */
	private ArrayList<MapContactBean>	 contactList = new ArrayList<MapContactBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// A window feature must be requested before setContentView; Android throws if it is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		super.onCreate(savedInstanceState);
		context = this;
		db = TagMapApp.getDatabase();
		
		setContentView(R.layout.activity_contact);
		
		// The custom title layout is applied only after the content is set, so the title text view
		// can be found right after.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
		((TextView) findViewById(R.id.title_bar_textViewTitle)).setText("Contacts");

		setupView(savedInstanceState);
		setupData();
	}

	private void setupView(Bundle savedInstanceState)
	{
		layoutRoot = (LinearLayout) findViewById(R.id.my_profile_layoutRoot);
		searchText = (EditText) findViewById(R.id.contact_textViewSearch);
		rgType = (RadioGroup) findViewById(R.id.contact_radioGroupContactType);
		TMCommonUtility.setTextureBackground(rgType);
		viewFlipper = (ViewFlipper) findViewById(R.id.contact_ViewFlipper);
		contactlistView = (PullToRefreshListView) findViewById(R.id.contact_listView);
		tvNoContact = (TextView) findViewById(R.id.contact_textViewNoContact);
		
		// Every new instance starts on the friends tab, whatever mode an earlier instance left in
		// the static field.
		CURRENT_VISIBLE = FRIEND_VISIBLE;
	}

	private void setupData() 
	{
		// All three callbacks are implemented by this activity, so refresh, tab changes and typing
		// all land in its own methods.
		contactlistView.setOnRefreshListener(this);
		rgType.setOnCheckedChangeListener(this);
		searchText.addTextChangedListener(this);
		
		contactlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int pos, long arg3) 
			{
				// The bean is taken from the view's own adapter, not from contactList, so a row in
				// the filtered search adapter opens the matching profile.
				MapContactBean contact = (MapContactBean) adapterView.getItemAtPosition(pos);
				Intent intent = new Intent(context,ProfileViewActivity.class);
				intent.putExtra("profileId", contact.getProfileId());
				startActivity(intent);
				
			}
		});
		
		contactlistView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View v,int pos, long arg3) 
			{
				MapContactBean contact = (MapContactBean) adapterView.getItemAtPosition(pos);

				// Friends confirm a friend delete, favorites confirm a favorite removal, and
				// recent rows get no action.
				if (CURRENT_VISIBLE == FRIEND_VISIBLE) 
				{
					showAlert(true, contact);

				} 
				else if (CURRENT_VISIBLE == RECENT_VISIBLE) 
				{
					//no action
				} 
				else if (CURRENT_VISIBLE == FAVORITES_VISIBLE) 
				{
					showAlert(false, contact);
				}

				// Consumed where a dialog opens, so no tap opens the profile as well.
				return CURRENT_VISIBLE != RECENT_VISIBLE;
			}
		});
		
		// Treats a large gap between the root view height and the visible frame as the soft
		// keyboard.
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Example: root height 1920 and visible frame top 63, bottom 1920 give
						// 1920 - 1857 = 63, keyboard closed; a bottom of 1100 gives 1920 - 1037 =
						// 883, keyboard open.
						Rect r = new Rect();
						layoutRoot.getWindowVisibleDisplayFrame(r);
						int screenHeight = layoutRoot.getRootView().getHeight();

						// r.bottom is the position above soft keypad or device button.
						// if keypad is shown, the r.bottom is smaller than that before.
						int keypadHeight = screenHeight - (r.bottom - r.top);

						// The 100 pixel threshold keeps a status bar or similar small inset from
						// being read as an open keyboard.
						if (keypadHeight > 100) {
							// keyboard is opened
							rgType.setVisibility(View.GONE);
						} else {
							// keyboard is closed
							rgType.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	
	private void showContactList()
	{
		// The adapter on screen holds this same list object, so clearing it empties the shown rows
		// until a new adapter is set below.
		if(contactList!=null)
			contactList.clear();
		
		// Each branch has the same shape: a non-empty result shows flipper child 0 with a fresh
		// adapter, while null or empty shows child 1 with a mode-specific message.
		if (CURRENT_VISIBLE == FRIEND_VISIBLE) 
		{
			contactList = friendContactList();
			if (contactList != null && contactList.size() > 0) 
			{
				viewFlipper.setDisplayedChild(0);
				contactAdapter = new ContactListAdapter(context,contactList);
				contactlistView.setAdapter(contactAdapter);
			}
			else
			{
				viewFlipper.setDisplayedChild(1);
				tvNoContact.setText("No Friend Found");
			}
		} 
		else if (CURRENT_VISIBLE == RECENT_VISIBLE) 
		{
			contactList = getAllContactList();
			if (contactList != null && contactList.size() > 0) 
			{
				viewFlipper.setDisplayedChild(0);
				contactAdapter = new ContactListAdapter(context,contactList);
				contactlistView.setAdapter(contactAdapter);
			}
			else
			{
				viewFlipper.setDisplayedChild(1);
				tvNoContact.setText("No Recent Found");
			}
		} 
		else if (CURRENT_VISIBLE == FAVORITES_VISIBLE) 
		{
			contactList = favContactList();
			if (contactList != null && contactList.size() > 0) 
			{
				viewFlipper.setDisplayedChild(0);
				contactAdapter = new ContactListAdapter(context,contactList);
				contactlistView.setAdapter(contactAdapter);
			}
			else
			{
				viewFlipper.setDisplayedChild(1);
				tvNoContact.setText("No Favorite Found");
			}
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE");
		filter.addAction("com.obromex.tagmap.BROADCAST_INTENT_CONTACT");
		// Registered here and unregistered in onPause; the two must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(myBroadcastReceiver, filter);
		
		// Reloading on every resume picks up table changes made while another screen was in front.
		showContactList();
	}
	
	BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Both actions the filter admits lead to the same redraw from the local table.
			if (intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE")
					|| intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_CONTACT")) 
			{
				showContactList();
			}
		}
	};
	
	@Override
	public void onPause() 
	{
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}

	/**
	 * Builds a JSON array with one entry per sync kind, Messages first and then Contacts, each
	 * made by SyncDateBean.getJSONObject, logs it and returns its text.
	 */
	private String encodeSyncTimes() throws JSONException
	{
		ArrayList<SyncDateBean> list = new ArrayList<SyncDateBean>();
		list.add(new SyncDateBean("Messages", TagMapApp.tmSyncDateTimePreferences.getMessageSyncDateTime()));
		list.add(new SyncDateBean("Contacts",TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));

		JSONArray jsArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) 
		{
			jsArray.put(list.get(i).getJSONObject());
		}
		
		TMCommonUtility.printStatement(TAG, "Final Sync String = " + jsArray.toString());

		return jsArray.toString();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		try
		{
			// If encoding throws, no task is started and only the stack trace is printed.
			new ContactAsyncTask(PROCESS_REFRESH_CONTACT,encodeSyncTimes()).execute();
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		 // Case-insensitive prefix match on the contact name.
		 int textlength = searchText.getText().length();
		 
		 // Example: the query "jo" keeps "John" because the first two characters "Jo" equal it
		 // ignoring case, and skips "J", which is shorter than the query.
		 if(textlength > 0)
		 {
			 ArrayList<MapContactBean> filterList= new ArrayList<MapContactBean>();
			 if (filterList != null)
				 filterList.clear();
			 
			 // The empty adapter is set first, then filled in the loop, and notifyDataSetChanged
			 // makes the list draw the added rows.
			 ContactListAdapter filterAdapter = new ContactListAdapter(context,filterList);
			 contactlistView.setAdapter(filterAdapter);
		     
		     for( int i = 0 ; i < contactList.size() ; i++ )
		     {
		    	 // Names shorter than the query are skipped so subSequence never runs past the end
		    	 // of the name.
		    	 if( textlength <= contactList.get(i).getName().length() )
		    	 {
		    		 if(searchText.getText().toString().equalsIgnoreCase((String)contactList.get(i).getName().subSequence(0, textlength)))
		    		 {
		    			 filterList.add(contactList.get(i));
		    		 }
		    	 }
		     }

			 filterAdapter.notifyDataSetChanged();

			 if (filterList != null && filterList.size() > 0) 
			 {
				 viewFlipper.setDisplayedChild(0);
			 } 
			 else 
			 {
				 viewFlipper.setDisplayedChild(1);
				 tvNoContact.setText("No Result Found");
			 }
		 }
		 else
		 {
			 // Empty text restores the whole tab; this branch also runs when onCheckedChanged
			 // clears the box.
			 showContactList();
		 }
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		if (checkedId == R.id.contact_radioButtonContactFriend) 
		{
			CURRENT_VISIBLE = FRIEND_VISIBLE;
			// Clearing the box fires onTextChanged, whose empty-text branch already calls
			// showContactList, so the list is built before the explicit call below as well.
			searchText.setText("");
			showContactList();
			
		} 
		else if (checkedId == R.id.contact_radioButtonContactRecent) 
		{
			CURRENT_VISIBLE = RECENT_VISIBLE;
			searchText.setText("");
			showContactList();
			
		} 
		else if (checkedId == R.id.contact_radioButtonContactFavorites) 
		{
			CURRENT_VISIBLE = FAVORITES_VISIBLE;
			searchText.setText("");
			showContactList();
			
		}
	}
	
	private ArrayList<MapContactBean> friendContactList() 
	{
		
		ArrayList<MapContactBean> arrayList = new ArrayList<MapContactBean>();

		// The list comes from createList, which replaces the empty one above, and the cursor is
		// closed only after the list has been built from it.
		Cursor cursor = ContactTable.getFriendContactList(db);
		arrayList = ContactTable.createList(cursor);
		
		cursor.close();
		
		return arrayList;
	}

	private ArrayList<MapContactBean> favContactList() 
	{
		ArrayList<MapContactBean> arrayList = new ArrayList<MapContactBean>();

		Cursor cursor = ContactTable.getFavContactList(db);
		arrayList = ContactTable.createList(cursor);
		
		cursor.close();
		
		return arrayList;
	}
	
	private ArrayList<MapContactBean> getAllContactList()
	{
		ArrayList<MapContactBean> arrayList = new ArrayList<MapContactBean>();

		Cursor cursor = ContactTable.getAllContactList(db);
		arrayList = ContactTable.createList(cursor);
		
		cursor.close();
		
		return arrayList;
	}
	
	/**
	 * One task type serves refresh and both deletes, with ProcessName choosing the dialog text,
	 * the server call and how the reply is handled.
	 */
	private class ContactAsyncTask extends AsyncTask<Void, Void, String> 
	{
		String ProcessName,syncDateTimes;
		int ProfileId;

		ProgressDialog pleaseWaitDialog;

		/**
		 * Used for deletes; syncDateTimes stays null on this path.
		 */
		public ContactAsyncTask(String _processName, int _ProfileId)
		{
			ProcessName = _processName;
			ProfileId = _ProfileId;
		}
		
		/**
		 * Used for refresh; ProfileId stays 0 on this path.
		 */
		public ContactAsyncTask(String _processName, String _syncDateTimes)
		{
			ProcessName = _processName;
			syncDateTimes = _syncDateTimes;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The dialog is created for every process but shown only for deletes; refresh relies
			// on the pull indicator instead.
			pleaseWaitDialog = new ProgressDialog(context);
			pleaseWaitDialog.setCanceledOnTouchOutside(false);
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) may interrupt doInBackground, and AsyncTask then calls
					// onCancelled instead of onPostExecute, which dismisses this dialog.
					cancel(true);
				}
			});

			if (!ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CONTACT))
			 {
				if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_FRIEND)) {
					pleaseWaitDialog.setMessage("Deleting Friend...");
					pleaseWaitDialog.show();
				} 
				else if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_FAVORITE)) 
				{
					pleaseWaitDialog.setMessage("Deleting Favorite...");
					pleaseWaitDialog.show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			// Stays empty if no process name matches.
			String response = "";

			if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CONTACT)) {

				response = TagMapApp.getInstanceWebService().postData(
						URLNameValuePairBuilder.Messages.functionSyncMessages,
						URLNameValuePairBuilder.Messages.setSyncMessagesParameter(
								TagMapApp.tmUserPreferences.getUserID(), syncDateTimes));
			} 
		
			else if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_FRIEND)) {
				response = TagMapApp.getInstanceWebService().postData(
						URLNameValuePairBuilder.Contacts.functionDeleteFriendData,
						URLNameValuePairBuilder.Contacts.setDeleteFriendDataParameter(
								TagMapApp.tmUserPreferences.getUserID(), ProfileId,
								TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
			} 
			
			else if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_FAVORITE)) {
				// A favorite removal goes through the set/unset call with "-1", the same value
				// later written to the local table on success.
				response = TagMapApp.getInstanceWebService().postData(
						URLNameValuePairBuilder.Contacts.functionSetUnsetFavData,
						URLNameValuePairBuilder.Contacts.setSetUnsetFavDataParameter(
								TagMapApp.tmUserPreferences.getUserID(), ProfileId, "-1",
								TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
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

			// The replies "-1" and "-2" each end with a toast; dismiss is a no-op for refresh,
			// whose dialog was never shown.
			if (result.equals("-1")) {
				pleaseWaitDialog.dismiss();
				if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CONTACT)) contactlistView.onRefreshComplete();
				TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
			} 
			else if (result.equals("-2"))
			{
				pleaseWaitDialog.dismiss();
				if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CONTACT)) contactlistView.onRefreshComplete();
				TMCommonUtility.showToast(context, "Check your Internet Connection.");
			} 
			else 
			{
				// Any other reply is treated as a payload. A refresh reply goes to
				// MessageDataSyncParser, and this method does not redraw the list itself.
				if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CONTACT))
				{
					new MessageDataSyncParser(context).parseData(result);
					contactlistView.onRefreshComplete();
				}
				else 
				if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_FRIEND)) 
				{
					pleaseWaitDialog.dismiss();
					handleDeleteFriendResult(result);
					
				} 
				else if (ProcessName.equalsIgnoreCase(PROCESS_DELETE_FAVORITE)) 
				{
					pleaseWaitDialog.dismiss();
					handleDeleteFavoriteResult(result);
				}
			}
		}

		private void handleDeleteFriendResult(String result) 
		{
			try 
			{
				// Expects an object with an int "success"; 1 writes -1 to the friend status, shows
				// a toast and redraws, otherwise the trimmed "error" text is shown. A reply that
				// is not JSON or lacks a key is only printed.
				JSONObject mainJsonObject = new JSONObject(result);

				if (mainJsonObject.getInt("success") == 1) 
				{
					ContactTable.updateFriendStatus(db,ProfileId, -1);
					TMCommonUtility.showToast(context, "Removed from friends.");
					showContactList();
				}  
				else 
				{
					String error = mainJsonObject.getString("error").trim();
					TMCommonUtility.showToast(context, error);
				}

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		private void handleDeleteFavoriteResult(String result) 
		{
			try
			{
				JSONObject mainJsonObject = new JSONObject(result);
				// Same rules as the friend handler, but on success it writes -1 to the favorite
				// status.
				if (mainJsonObject.getInt("success") == 1) 
				{
					ContactTable.updateFavoriteStatus(db, ProfileId, -1);
					TMCommonUtility.showToast(context, "Removed from Favorites.");
					showContactList();
				} 
				else 
				{
					String error = mainJsonObject.getString("error").trim();
					TMCommonUtility.showToast(context, error);
				}
			
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * isFriend selects the confirmation message and which delete task YES starts; NO only closes
	 * the dialog.
	 */
	private void showAlert(final Boolean isFriend, final MapContactBean contact) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Set Title
		builder.setTitle(contact.getName());

		if (isFriend) {
			builder.setMessage("Are you sure to delete from Friend ?");
		} else {
			builder.setMessage("Are you sure to remove from Favorites ?");
		}

		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isFriend) {
					new ContactAsyncTask(PROCESS_DELETE_FRIEND, contact.getProfileId()).execute();
				} else {
					new ContactAsyncTask(PROCESS_DELETE_FAVORITE, contact.getProfileId()).execute();
				}
			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}
}
