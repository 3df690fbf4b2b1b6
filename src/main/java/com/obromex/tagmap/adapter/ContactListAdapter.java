/*
 * Shows a list of map contacts as rows with a profile picture and a name, reusing row views
 * through a cached holder. Pictures load with Picasso from the first entry of each contact's
 * comma-separated image list. The contact's gender picks a female or male default picture, used as
 * both placeholder and error image.
 */
package com.obromex.tagmap.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.MapUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tagmap.me.R;

public class ContactListAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * The empty list is replaced by the constructor argument; a null argument makes getCount
	 * return 0.
	 */
	private ArrayList<MapContactBean> mContactList = new ArrayList<MapContactBean>();
	private LayoutInflater mInflater;

	public ContactListAdapter(Activity context, ArrayList<MapContactBean> mapContactList) {
		this.mContext = context;
		this.mContactList = mapContactList;
		mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mContactList != null ? mContactList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_contact, null);
			holder = new ViewHolder();
			holder.userPic = (SquaredImageView) convertView.findViewById(R.id.list_item_contact_ImageViewUserPic);
			holder.userName = (TextView) convertView.findViewById(R.id.list_item_contact_textView_UserName);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first comma-separated name is used: "a.jpg,b.jpg" loads "a.jpg". Each bind
		// starts a new load into the same view, so a recycled row's picture is replaced.
		if (MapUtility.isFemale(mContactList.get(position).getGender()))
			Picasso.with(mContext).load("http://web.images-host.example/user_images/" + mContactList.get(position).getImageURL().split(",")[0]).placeholder(R.drawable.profile_pic_default_female_noborder).error(R.drawable.profile_pic_default_female_noborder).into(holder.userPic);
		else
			Picasso.with(mContext).load("http://web.images-host.example/user_images/" + mContactList.get(position).getImageURL().split(",")[0]).placeholder(R.drawable.profile_pic_default_male_noborder).error(R.drawable.profile_pic_default_male_noborder).into(holder.userPic);
		
		
		// Set on every bind so a recycled row never keeps another contact's name.
		holder.userName.setText(mContactList.get(position).getName());

		return convertView;
	}
	
	private class ViewHolder {
		SquaredImageView userPic;
		TextView userName;
	}
}
