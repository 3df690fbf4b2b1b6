/*
 * Binds conversation and friend-request entries to rows for MessagesActivity, reusing row views
 * through a cached holder. Each row shows the other user's picture in a status-colored frame,
 * their name and the message time. It then shows either the last message with an unread badge, or
 * accept and reject buttons for a request. Taps on the picture and buttons work out the other
 * party's id from the entry's sender and receiver and call back into the activity, which is why
 * the constructor takes MessagesActivity rather than any Activity.
 */
package com.obromex.tagmap.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obromex.tagmap.activity.MessagesActivity;
import com.obromex.tagmap.bean.MessageBean;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.DateUtility;
import com.obromex.tagmap.utils.MapUtility;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class MessageListAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument; a null list gives a count of 0.
	 */
	private ArrayList<MessageBean> mMessageList = new ArrayList<MessageBean>();
	private MessagesActivity mContext;
	private LayoutInflater mInflater;

	public MessageListAdapter(MessagesActivity _context, ArrayList<MessageBean> messageList) {
		this.mContext = _context;
		this.mMessageList = messageList;
		mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mMessageList != null ? mMessageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_message1, null);
			holder.picFrame = (LinearLayout) convertView.findViewById(R.id.list_item_message_LayoutUserPicFrame);
			holder.userPic = (SquaredImageView) convertView.findViewById(R.id.list_item_message_ImageViewUserPic);
			holder.icoArrow = (ImageView) convertView.findViewById(R.id.list_item_message_ImageViewArrow);
			holder.userName = (TextView) convertView.findViewById(R.id.list_item_message_textViewUserName);
			holder.userMessage = (TextView) convertView.findViewById(R.id.list_item_message_textViewMessage);
			holder.userMessageTime = (TextView) convertView.findViewById(R.id.list_item_message_textViewTime);
			holder.userUnreadCount = (TextView) convertView.findViewById(R.id.list_item_message_textViewUnReadCount);
			holder.btnAccept = (TextView) convertView.findViewById(R.id.list_item_message_buttonAccept);
			holder.btnReject = (TextView) convertView.findViewById(R.id.list_item_message_buttonReject);
			// These start hidden on a new row, and every bind then sets their visibility again for
			// the entry's type.
			holder.userUnreadCount.setVisibility(TextView.GONE);
			holder.btnAccept.setVisibility(TextView.GONE);
			holder.btnReject.setVisibility(TextView.GONE);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		String gender = mMessageList.get(position).getGender();
		
		// A missing gender or image URL falls back to the male default picture without starting a
		// load; a reused row's earlier load is cancelled first.
		Picasso.with(mContext).cancelRequest(holder.userPic);
		if (gender != null) {
			// Only the first comma-separated image name is loaded, e.g. "a.jpg,b.jpg" loads
			// "a.jpg"; the gender picks the female or male default as placeholder and error image.
			String urls = mMessageList.get(position).getImageUrl();
			if (urls != null) {
				if (MapUtility.isFemale(gender))
					Picasso.with(mContext).load("http://web.images-host.example/user_images/" + urls.split(",")[0]).placeholder(R.drawable.profile_pic_default_female_noborder).error(R.drawable.profile_pic_default_female_noborder).into(holder.userPic);
				else
					Picasso.with(mContext).load("http://web.images-host.example/user_images/" + urls.split(",")[0]).placeholder(R.drawable.profile_pic_default_male_noborder).error(R.drawable.profile_pic_default_male_noborder).into(holder.userPic);
			}
			else {
				holder.userPic.setImageResource(R.drawable.profile_pic_default_male_noborder);
			}
		}
		else
			holder.userPic.setImageResource(R.drawable.profile_pic_default_male_noborder);
		
		String name = mMessageList.get(position).getName();
		// A null name shows "Unknown"; an empty string is shown as it is.
		if (name != null)
			holder.userName.setText(name);
		else
			holder.userName.setText("Unknown");

		// The entry's GMT time is shown converted to local time.
		holder.userMessageTime.setText(DateUtility.getGMTToLocalTime(mMessageList.get(position).getDateTime()));
		
		// Frame color is checked in order friend (green), favorite (orange), blocked (red), else
		// gray, so the first status equal to 1 wins; unlike the map list, this doesn't depend on
		// registration.
		if (mMessageList.get(position).getFriendStatus() == 1)
			holder.picFrame.setBackgroundResource(R.drawable.friend_status_green_frame);
		else if (mMessageList.get(position).getFavoriteStatus() == 1)
			holder.picFrame.setBackgroundResource(R.drawable.favorite_status_orange_frame);
		else if (mMessageList.get(position).getBlockedStatus() == 1)
			holder.picFrame.setBackgroundResource(R.drawable.bloced_status_red_frame);
		else
			holder.picFrame.setBackgroundResource(R.drawable.normal_status_gray_frame);

		// Message type 1 is a friend request, shown with accept/reject buttons
		if (mMessageList.get(position).getMessageType() == MessagesActivity.TYPE_REQUEST) {
			holder.userMessage.setText(mMessageList.get(position).getMessage());
			// The unread badge is reset and hidden and the arrow replaced by the two buttons, so a
			// recycled conversation row doesn't carry its badge into a request.
			holder.userUnreadCount.setText("0");
			holder.userUnreadCount.setVisibility(TextView.GONE);
			
			holder.btnAccept.setVisibility(TextView.VISIBLE);
			holder.btnReject.setVisibility(TextView.VISIBLE);
			holder.icoArrow.setVisibility(ImageView.GONE);
		}
		else {
			holder.btnAccept.setVisibility(TextView.GONE);
			holder.btnReject.setVisibility(TextView.GONE);
			holder.icoArrow.setVisibility(ImageView.VISIBLE);
			
			// Picture messages are summarized as "Image" instead of showing their file name, using
			// the same extension check as the chat view.
			if (ChatAdapter.isPicture(mMessageList.get(position).getMessage()))
				holder.userMessage.setText("Image");
			else
				holder.userMessage.setText(mMessageList.get(position).getMessage());
			// The badge appears only for a positive count, e.g. 3 shows "3"; zero or a negative
			// count hides it.
			if (mMessageList.get(position).getUnreadCount() > 0) {
				holder.userUnreadCount.setVisibility(TextView.VISIBLE);
				holder.userUnreadCount.setText("" + mMessageList.get(position).getUnreadCount());
			}
			else{
				holder.userUnreadCount.setVisibility(TextView.GONE);
				holder.userUnreadCount.setText("0");
			}
		}
		
		// Listeners are set again on every bind and capture position, so a click reads whatever
		// entry sits at that position in the list at click time.
		holder.userPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int remoteId;
				// remoteId is the other party of the message.
				if (mMessageList.get(position).getFromId() == TagMapApp.tmUserPreferences.getUserID())
					remoteId = mMessageList.get(position).getToId();
				else
					remoteId = mMessageList.get(position).getFromId();
				
				mContext.showOtherUserProfile(remoteId);
			}
		});

		holder.btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the picture tap: with the user id 7, an entry from 7 to 12 gives
				// 12, and an entry from 12 to 7 also gives 12.
				int remoteId;
				if (mMessageList.get(position).getFromId() == TagMapApp.tmUserPreferences.getUserID())
					remoteId = mMessageList.get(position).getToId();
				else
					remoteId = mMessageList.get(position).getFromId();
				
				// The activity receives the other user's id, not the entry itself.
				mContext.acceptFriendRequest(remoteId);
			}
		});

		holder.btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int remoteId;
				if (mMessageList.get(position).getFromId() == TagMapApp.tmUserPreferences.getUserID())
					remoteId = mMessageList.get(position).getToId();
				else
					remoteId = mMessageList.get(position).getFromId();
				
				// The resolved id is logged before the activity is asked to reject the request.
				TMCommonUtility.printStatement("MessageList Adapter", "remoteId = " + remoteId);
				mContext.rejectFriendRequest(remoteId);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		LinearLayout picFrame;
		SquaredImageView userPic;
		ImageView icoArrow;
		TextView userUnreadCount;
		TextView userName;
		TextView userMessage;
		TextView userMessageTime;
		TextView btnAccept;
		TextView btnReject;
	}
}
