/*
 * Lets the user edit a list of tags handed in through the "tag" intent extra and returns the
 * edited list as the "item" result extra when Done is pressed. onCreate wires the views and loads
 * and sorts the incoming list. Tapping a row toggles that tag's selection. Typed text is split on
 * commas, and each finished piece becomes a new tag that passes a length check and a duplicate
 * check. While the user types, the last comma-separated piece is sent to the server once it
 * reaches three characters, and the returned names become the text field's dropdown suggestions.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.obromex.tagmap.adapter.TagAdapter;
import com.obromex.tagmap.adapter.TagListAdapter;
import com.obromex.tagmap.bean.TagBean;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.TagDataSyncParser;
import com.obromex.tagmap.utils.StringUtility;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

/**
 * Tag Edit screen class
 */
public class AddTagActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "TagActivity";
	private Button clearTagBtn;
	private Button doneTagBtn;
	private ListView tagListView;
	private Activity context;

	private MultiAutoCompleteTextView addTagTextView;
	private TagListAdapter adapter;
	private ArrayList<TagBean> taglist = new ArrayList<TagBean>();
	private TagAdapter autoSuggestionTagAdapter;
	/**
	 * Process name used both to choose the request in doInBackground and to route the reply in
	 * onPostExecute.
	 */
	private final String AUTO_SUGGESTION_TAG ="auto_suggestion_tag";
	public static boolean selectFirst=false;
	
	protected void onCreate(Bundle savedInstanceState){
		// Window features must be requested before any content is set, so this call comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_tag);

		// Customize our title bar
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_title_bar);
		
		//Set Title of this activity
		((TextView) findViewById(R.id.title_bar_textViewTitle)).setText("Edit Tags");
		
		//set up views
		setupView(savedInstanceState);
		
		//set up data
		setupData();
		
	}
	/**
	 * set up views
	 */
	private void setupView(Bundle savedInstanceState){
		addTagTextView = (MultiAutoCompleteTextView) findViewById(R.id.addTagAutoCompleteTextView);
		clearTagBtn = (Button) findViewById(R.id.clearTagBtn);
		doneTagBtn = (Button) findViewById(R.id.doneBtn);
		tagListView = (ListView) findViewById(R.id.tagListView);
	}

	/**
	 * set up data
	 * */
	private void setupData() {
		setListValue();
		// Three characters matches the length at which onTextChanged fetches suggestions, so the
		// dropdown can open as soon as they arrive.
		addTagTextView.setThreshold(3);

		addTagTextView.setTokenizer(new CustomCommaTokenizer());
		addTagTextView.addTextChangedListener(this);
		addTagTextView.setOnKeyListener(this);

		tagListView.setOnItemClickListener(this);
		clearTagBtn.setOnClickListener(this);
		doneTagBtn.setOnClickListener(this);
	}

	private void setListValue() {
		ArrayList<TagBean>	taglistprev= new ArrayList<TagBean>();
		// Expects the starting intent to carry a "tag" list. When that list is empty no adapter is
		// created here, and addTagIntoList creates one on the first addition.
		taglistprev = (ArrayList<TagBean>) getIntent().getSerializableExtra("tag");

		if(taglistprev.size()>0){
			taglist=taglistprev;
			adapter = new TagListAdapter(context, taglist);
			// Sorting happens before setAdapter, so the first rendering is already in
			// case-insensitive name order.
			Collections.sort(taglist, new CustomComparator());
			tagListView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Toggling selection also flips the tag id: selected tags get 0 and deselected tags get 1.
		TagBean tagBean = taglist.get(pos);
		if (tagBean.isSelected()) {
			tagBean.setSelected(false);
			tagBean.setTagID(1);
		} else {
			tagBean.setSelected(true);
			tagBean.setTagID(0);
		}
		// Removing and re-inserting at the same position keeps the list order while putting the
		// changed bean back in its slot.
		taglist.remove(pos);
		taglist.add(pos, tagBean);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(clearTagBtn)){
			addTagTextView.setText("");
		}
		if(v.equals(doneTagBtn)){
			// Text of three or more characters is added. One or two characters only raises a
			// toast. In every case the current list is returned and the screen closes, so pressing
			// Done with an empty field returns the list unchanged.
			if (addTagTextView.getText().toString().length() >= 3) {
				String tag = addTagTextView.getText().toString();
				addTagIntoList(tag);
				InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(addTagTextView.getWindowToken(), 0);
			} else if (addTagTextView.getText().toString().length() > 0 && addTagTextView.getText().toString().length() < 3) {
				TMCommonUtility.showToast(context,"Can not add tag of less than 3 character.");
			}
			Intent intent = new Intent();
			intent.putExtra("item", taglist);
			setResult(RESULT_OK, intent);
			finish();
		}
	}


	/**
	 * Comma input is split and each trimmed piece of 3 to 20 characters is appended at the end,
	 * checked against the list including pieces added earlier in the same loop. For example,
	 * "art,go,music" appends art and music and skips go. Input without a comma is inserted at the
	 * front with no length limit here.
	 */
	private void addTagIntoList(String tag) {
		if(tag.contains(",")){
			String[] tagArray = tag.split(",");
			for (int i = 0; i < tagArray.length; i++) {
				String tag_Name=tagArray[i].trim();
				if(tag_Name.length()>=3 && tag_Name.length()<=20){
					if (!isTagAlreadyAdded(tag_Name)) {
							taglist.add(new TagBean(StringUtility.FirstLetterInUpperCase(tagArray[i].trim()), 1, true, 1));
					}
				}
			}
			
		}else{
			if (!isTagAlreadyAdded(tag.trim())) {
				taglist.add(0,new TagBean(StringUtility.FirstLetterInUpperCase(tag.trim()), 1, true, 1));
			}
			
		}

		// The adapter is null only when the starting list was empty, and only then is the list
		// re-sorted. Otherwise new tags stay where they were inserted.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new TagListAdapter(context, taglist);
			Collections.sort(taglist, new CustomComparator());
			tagListView.setAdapter(adapter);

		}
		addTagTextView.setText("");
	}

	/** Comma tokenizer that drops the trailing character appended by the default tokenizer */
	private class CustomCommaTokenizer extends MultiAutoCompleteTextView.CommaTokenizer {
	    @Override
	    public CharSequence terminateToken(CharSequence text) {
	        text= super.terminateToken(text);
	        
	        // Removes the last character of whatever the default tokenizer returns. With its usual
	        // ", " suffix, a chosen suggestion is left followed by a bare comma.
	        return text.subSequence(0, text.length()-1);
	    }
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Only the last comma-separated piece matters, and a request is fired when it is exactly 3
	 * characters long. For example, "food,caf" splits into "food" and "caf", so "caf" is searched.
	 * With "food, caf" the piece is " caf", which is 4 characters long, so nothing is sent.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String[] tagArr = null;
		String searchTag=null;
		tagArr = s.toString().trim().split(",");
		
		if (tagArr.length > 0) {
			for (int i = 0; i < tagArr.length; i++) {
				searchTag = tagArr[i];
			}
			if (searchTag.length() == 3) {
				new AsyncTaskTagSuggestion(AUTO_SUGGESTION_TAG, searchTag.replace(",", "")).execute();
			} else if(searchTag.length() > 20) {
				TMCommonUtility.showToast(context,"Please keep those tags short.");
			}
		}
	}
	
	/**
	 * Posts the suggestion request off the UI thread and routes the reply by process name.
	 */
	private class AsyncTaskTagSuggestion extends AsyncTask<Void, Void, String> {

		String ProcessName;
		String tag;

		/** Constructor */
		public AsyncTaskTagSuggestion(String processName, String tag) {
			ProcessName = processName;
			this.tag = tag;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			if (ProcessName.equalsIgnoreCase(AUTO_SUGGESTION_TAG)) {
				response = TagMapApp.getInstanceWebService().postData(
						URLNameValuePairBuilder.Tags.functionTagSuggest,
						URLNameValuePairBuilder.Tags.setTagSuggestDataParameter(tag));
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// check Internet connection
			if (result.equals("-1")) {
				TMCommonUtility.showToast(context,
						"Server is busy. Please Try Again.");

			} else if (result.equals("-2")) {
				TMCommonUtility.showToast(context,
						"Check your Internet Connection.");

			} else {
				// check process Name And perform resp. action
				if (ProcessName.equalsIgnoreCase(AUTO_SUGGESTION_TAG)) {
					getAutoSuggestTagResult(result);
				} 
			}
		}

	}

	
	/**
	 * Returning false lets every key event continue to the field's normal handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		}
		return false;
	}

	private class CustomComparator implements Comparator<TagBean> {
		@Override
		public int compare(TagBean s1, TagBean s2) {
			// Compares names case-insensitively, so "apple" sorts before "Banana".
			return s1.getTagName().toLowerCase().compareToIgnoreCase(s2.getTagName().toLowerCase());
		}
	}

	/** Check Perticular tag is already added in list or not */
	private boolean isTagAlreadyAdded(String tag) {
		boolean isMatch = false;
		for (int i = 0; i < taglist.size(); i++) {
			if (taglist.get(i).getTagName().equalsIgnoreCase(tag)) {
				isMatch = true;
				TMCommonUtility.showToast(context,
						"This tag is already added in your profile.");
				break;
			}
		}
		return isMatch;
	}

	/** get response of Searching Similar tag Method */
	private void getAutoSuggestTagResult(String response) {
		ArrayList<String> autoSuggestionTaglist = new ArrayList<String>();

		try {
			JSONObject mainJsonObject = new JSONObject(response);
			if (mainJsonObject.getString("success").trim().equalsIgnoreCase("1")) {
				autoSuggestionTaglist=TagDataSyncParser.parseAutoSuggestionTagData(response);
			} else {
				String error = mainJsonObject.getString("error").trim();// failed
				TMCommonUtility.showToast(context, error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (autoSuggestionTaglist != null && autoSuggestionTaglist.size() > 0) {
			autoSuggestionTagAdapter = new TagAdapter(context,
					android.R.layout.simple_dropdown_item_1line, autoSuggestionTaglist);

			addTagTextView.setAdapter(autoSuggestionTagAdapter);
			autoSuggestionTagAdapter.notifyDataSetChanged();
	
		} else {
			TMCommonUtility.printStatement(TAG, "No Suggestion");
		}
	}
	
	
}
