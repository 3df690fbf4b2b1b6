/*
 * Binds map contacts to rows showing a picture in a status-colored frame, a name, the tags and how
 * long ago the contact was seen. Sponsor rows take their name and picture from the sponsor fields
 * and hide the time. Other rows are drawn as unknown when the profile id is 0; otherwise
 * registered users see a frame color set by friend, favorite and blocked status. Because rows are
 * recycled, each branch sets every view it relies on, including the time label's visibility, the
 * frame background and the name.
 */
package com.obromex.tagmap.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.DateUtility;
import com.obromex.tagmap.utils.MapUtility;
import com.obromex.tagmap.utils.StringUtility;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import tagmap.me.R;

public class MapListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor argument; a null list gives a count of 0.
	 */
	private ArrayList<MapContactBean> mapContactList = new ArrayList<MapContactBean>();

	public MapListAdapter(Activity _context, ArrayList<MapContactBean> mapContactList) {
		this.context = _context;
		this.mapContactList = mapContactList;
		mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mapContactList != null ? mapContactList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mapContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
   	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_map, null);
			holder = new ViewHolder();
			holder.picFrame = (LinearLayout) convertView.findViewById(R.id.list_item_map_LayoutUserPicFrame);
			holder.userPic = (SquaredImageView) convertView.findViewById(R.id.list_item_map_ImageViewUserPic);
			holder.userTags = (TextView) convertView.findViewById(R.id.list_item_map_textView_UserTags);
			holder.userTimeAgo = (TextView) convertView.findViewById(R.id.list_item_map_textView_UsertimeAgo);
			holder.userName = (TextView) convertView.findViewById(R.id.list_item_map_textView_UserName);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		MapContactBean mapContactBean = mapContactList.get(position);

		// The contact's GMT time is first converted to local time, then it and the current time
		// are parsed into Calendars for calculateTimeDiff.
		String serverTime = DateUtility.getGMTToLocalTime(mapContactBean.getDateTime(), "yyyy-MM-dd HH:mm:ss");
		String currentTime = DateUtility.getCurrentDateTime();

		Calendar calServer = DateUtility.convertStringIntoCalender(serverTime);
		Calendar calCurrent = DateUtility.convertStringIntoCalender(currentTime);

		// A visibility status of 1 shows "Now" in place of the computed difference, though both
		// Calendars are still parsed.
		if (mapContactBean.getVisibilityStatus() == 1) {
			holder.userTimeAgo.setText("Now");
		} else {
			String displayDiff = DateUtility.calculateTimeDiff(calServer, calCurrent);
			holder.userTimeAgo.setText(displayDiff);
		}

		// Non-empty tags are shown lowercased, e.g. "Coffee, Music" as "coffee, music"; an empty
		// string shows "No Tags".
		if(mapContactBean.getTags().length() > 0) {
		holder.userTags.setText(mapContactBean.getTags().toLowerCase());
		} 
		else {
			holder.userTags.setText("No Tags");
		}
		
		// For sponsor rows the time label is hidden, and the tags are set again in their original
		// case, replacing the lowercased text. Without a sponsor name the name is left blank.
		if (mapContactBean.isSponser()){
			if (StringUtility.isNotNullOrEmpty(mapContactBean.getSponserName()))
				holder.userName.setText(mapContactBean.getSponserName());
			else
				holder.userName.setText("");
			holder.userTimeAgo.setVisibility(TextView.GONE);
			holder.userTags.setText(mapContactBean.getTags());
			holder.picFrame.setBackgroundResource(R.drawable.sponser_status_blue_frame);
			// Sponsor pictures come from the sponsor images path using the sponsor image URL, with
			// the male default as placeholder and error image.
			Picasso.with(context).load("http://web.images-host.example/sponsor_images/" + mapContactBean.getSponserImageUrl()).placeholder(R.drawable.profile_pic_default_male_noborder).error(R.drawable.profile_pic_default_male_noborder).into(holder.userPic);
		}
		else {
			// Made visible again because a recycled row may come from a sponsor or unknown row
			// where it was hidden.
			holder.userTimeAgo.setVisibility(TextView.VISIBLE);
			// A profileId of 0 is shown as "Unknown" with no tags and no time, in the gray frame
			// with the default picture. A non-empty name set below still replaces "Unknown",
			// because it runs afterwards; other rows without a name are left blank.
			if (mapContactBean.getProfileId() == 0) {
				holder.userName.setText("Unknown");
				holder.userTags.setText("No Tags");
				holder.userTimeAgo.setVisibility(TextView.GONE);
				holder.picFrame.setBackgroundResource(R.drawable.normal_status_gray_frame);
				// A null path loads nothing: it cancels the row's earlier load and shows the placeholder.
				Picasso.with(context).load((String) null).placeholder(R.drawable.profile_pic_default_male_noborder).into(holder.userPic);
			}
			else {
				// Cleared first so a recycled row doesn't keep the previous contact's name when
				// this one has none.
				holder.userName.setText("");
				// Status colors apply only to registered users and are checked in order friend
				// (green), favorite (orange), blocked (red), so a contact that is both friend and
				// blocked gets the green frame; anyone else gets gray.
				if (TMCommonUtility.isRegisteredUser()){
					if (mapContactBean.getFriendStatus() == 1)
						holder.picFrame.setBackgroundResource(R.drawable.friend_status_green_frame);
					else if (mapContactBean.getFavoriteStatus() == 1)
						holder.picFrame.setBackgroundResource(R.drawable.favorite_status_orange_frame);
					else if (mapContactBean.getBlockedStatus() == 1)
						holder.picFrame.setBackgroundResource(R.drawable.bloced_status_red_frame);
					else
						holder.picFrame.setBackgroundResource(R.drawable.normal_status_gray_frame);
				}
				else
					holder.picFrame.setBackgroundResource(R.drawable.normal_status_gray_frame);
				
				// The first comma-separated image name is used, e.g. "a.jpg,b.jpg" loads "a.jpg",
				// with the gender's default picture as placeholder and error image.
				if (MapUtility.isFemale(mapContactBean.getGender()))
					Picasso.with(context).load("http://web.images-host.example/user_images/" + mapContactBean.getImageURL().split(",")[0]).placeholder(R.drawable.profile_pic_default_female_noborder).error(R.drawable.profile_pic_default_female_noborder).into(holder.userPic);
				else
					Picasso.with(context).load("http://web.images-host.example/user_images/" + mapContactBean.getImageURL().split(",")[0]).placeholder(R.drawable.profile_pic_default_male_noborder).error(R.drawable.profile_pic_default_male_noborder).into(holder.userPic);
			}
			
			if (StringUtility.isNotNullOrEmpty(mapContactBean.getName()))
				holder.userName.setText(mapContactBean.getName());
		}

		return convertView;
	}

	private class ViewHolder {
		LinearLayout picFrame;
		SquaredImageView userPic;
		TextView userTags;
		TextView userTimeAgo;
		TextView userName;
	}
}
