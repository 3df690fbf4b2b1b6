/*
 * Binds a list of chat messages to recycled rows, each row holding one layout for the current
 * user's messages and one for the other party's, with one of them shown per message. getView
 * compares the sender with the user id read at construction to pick the side. It then shows either
 * the text or, when isPicture matches the message's file extension, a picture frame. Pictures load
 * in two steps through the image loader: displayThumbImage fetches the low-quality copy and, once
 * it arrives or fails, hands over to downloadRealImage for the full image, which is also saved to
 * the gallery. Tapping a picture opens PictureViewActivity.
 */
package com.obromex.tagmap.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obromex.tagmap.activity.PictureViewActivity;
import com.obromex.tagmap.bean.ChatBean;
import com.obromex.tagmap.utils.DateUtility;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.webimageloader.ImageLoader;
import com.webimageloader.ext.ImageLoaderApplication;

import java.util.ArrayList;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class ChatAdapter extends BaseAdapter {
	private Activity mContext;
	private ArrayList<ChatBean> mMessages;
	private LayoutInflater mInflater;
	/**
	 * Read once in the constructor, so a later change of the logged-in user is not seen by this
	 * adapter.
	 */
	private int myId = 0;

	public ChatAdapter(Activity _context, ArrayList<ChatBean> _messages) {
		this.mContext = _context;
		this.mMessages = _messages;
		myId = TagMapApp.tmUserPreferences.getUserID();

		mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mMessages != null ? mMessages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Binding runs inside the try, so a position outside the list skips binding and the
			// view passed in is returned as it was.
			final ChatBean message = (ChatBean) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Each new row inflates both halves once and caches their views in the holder, so
				// recycled rows skip findViewById.
				convertView = mInflater.inflate(R.layout.list_item_chat, null);

				viewHolder.layoutMe = (LinearLayout) convertView.findViewById(R.id.list_item_chat_layoutMe);
				viewHolder.picFrameMe = (FrameLayout) convertView.findViewById(R.id.list_item_chat_picFrameMe);
				viewHolder.pbarMe = (ProgressBar) convertView.findViewById(R.id.list_item_chat_pBarMe);
				viewHolder.imgPicMe = (ImageView) convertView.findViewById(R.id.list_item_chat_imgPicMe);
				viewHolder.tvMessageMe = (TextView) convertView.findViewById(R.id.list_item_chat_tvMsgMe);
				viewHolder.tvTimeMe = (TextView) convertView.findViewById(R.id.list_item_chat_tvTimeMe);

				viewHolder.layoutOther = (LinearLayout) convertView.findViewById(R.id.list_item_chat_layoutOther);
				viewHolder.picFrameOther = (FrameLayout) convertView.findViewById(R.id.list_item_chat_picFrameOther);
				viewHolder.pbarOther = (ProgressBar) convertView.findViewById(R.id.list_item_chat_pBarOther);
				viewHolder.imgPicOther = (ImageView) convertView.findViewById(R.id.list_item_chat_imgPicOther);
				viewHolder.tvMessageOther = (TextView) convertView.findViewById(R.id.list_item_chat_tvMsgOther);
				viewHolder.tvTimeOther = (TextView) convertView.findViewById(R.id.list_item_chat_tvTimeOther);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Own messages use the "Me" layout, received ones the "Other" layout
			if (message.getFromId() == myId) {
				// Both halves are set on every bind, since a recycled row may still show the other
				// side from its previous message.
				viewHolder.layoutMe.setVisibility(LinearLayout.VISIBLE);
				viewHolder.layoutOther.setVisibility(LinearLayout.GONE);
				if (isPicture(message.getMessage())) {
					viewHolder.picFrameMe.setVisibility(FrameLayout.VISIBLE);
					viewHolder.tvMessageMe.setVisibility(TextView.GONE);
					setPicClick(viewHolder.imgPicMe, message);
					displayThumbImage(message.getMessage(), viewHolder.imgPicMe, viewHolder.pbarMe);
				}
				else {
					viewHolder.picFrameMe.setVisibility(FrameLayout.GONE);
					viewHolder.tvMessageMe.setVisibility(TextView.VISIBLE);
					viewHolder.tvMessageMe.setText(message.getMessage());
				}
				// The time comes from the message's modified date, converted from GMT to local
				// time.
				viewHolder.tvTimeMe.setText(DateUtility.getGMTToLocalTime(message.getModifiedDate()));
			}
			else {
				viewHolder.layoutMe.setVisibility(LinearLayout.GONE);
				viewHolder.layoutOther.setVisibility(LinearLayout.VISIBLE);
				if (isPicture(message.getMessage())) {
					viewHolder.picFrameOther.setVisibility(FrameLayout.VISIBLE);
					viewHolder.tvMessageOther.setVisibility(TextView.GONE);
					setPicClick(viewHolder.imgPicOther, message);
					displayThumbImage(message.getMessage(), viewHolder.imgPicOther, viewHolder.pbarOther);
				}
				else {
					viewHolder.picFrameOther.setVisibility(FrameLayout.GONE);
					viewHolder.tvMessageOther.setVisibility(TextView.VISIBLE);
					viewHolder.tvMessageOther.setText(message.getMessage());
				}
				viewHolder.tvTimeOther.setText(DateUtility.getGMTToLocalTime(message.getModifiedDate()));
			}
		} catch (IndexOutOfBoundsException e) {}
			
		return convertView;
	}

	private class ViewHolder {
		ProgressBar pbarMe, pbarOther;
		ImageView imgPicMe, imgPicOther;
		LinearLayout layoutMe, layoutOther;
		FrameLayout picFrameMe, picFrameOther;
		TextView tvMessageMe, tvTimeMe, tvMessageOther, tvTimeOther;
	}
	
	public static boolean isPicture(String message) {
		// Matches only these six exact spellings, so "a.png" and "a.PNG" are pictures while
		// "a.Png" is shown as text.
		return (message.endsWith(".jpg") || message.endsWith(".JPG") || message.endsWith(".png") || message.endsWith(".PNG") ||
				message.endsWith(".jpeg") || message.endsWith(".JPEG"));
	}
	
	private void setPicClick(View view, final ChatBean message) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets the message text, which is the picture's file name, plus a flag
				// marking it as coming from a message.
				Intent intent = new Intent(mContext, PictureViewActivity.class);
				intent.putExtra(PictureViewActivity.KEY_PIC_NAMES, message.getMessage());
				intent.putExtra(PictureViewActivity.KEY_IS_MESSAGE, true);
				mContext.startActivity(intent);
			}
		});
	}
	
	// Shows the low-quality thumbnail first, then loads the full image
	private void displayThumbImage(final String message, final ImageView imgPic, final ProgressBar pbar) {
		// FIT_XY stretches the thumbnail to fill the frame; downloadRealImage later switches the
		// view to CENTER_CROP.
		imgPic.setScaleType(ImageView.ScaleType.FIT_XY);
		pbar.setVisibility(ProgressBar.VISIBLE); // a reused row may have hidden it
		// The thumbnail URL puts "lq." before the file name, so "abc.jpg" is requested as
		// "lq.abc.jpg" under the message images path.
		String urlToLoad = "http://web.images-host.example/message_images/lq." + message;
		Bitmap b = ImageLoaderApplication.getLoader(mContext).load(imgPic, urlToLoad, new ImageLoader.Listener<ImageView>() {
			@Override
			public void onSuccess(ImageView v, Bitmap b) {
				pbar.setVisibility(ProgressBar.GONE);
				v.setImageBitmap(b);
				downloadRealImage(message, imgPic);
			}

			@Override
			public void onError(ImageView v, Throwable t) {
				// On failure the spinner still hides and the full image is still tried, so a
				// missing thumbnail doesn't block the picture.
				pbar.setVisibility(ProgressBar.GONE);
				downloadRealImage(message, imgPic);
			}
		});
		// A non-null return is treated as an image available at once, so the spinner is hidden and
		// the full-size load starts without waiting for the listener.
		if(b != null) {
			pbar.setVisibility(ProgressBar.GONE);
			imgPic.setImageBitmap(b);
			downloadRealImage(message, imgPic);
		}
	}
	
	private void downloadRealImage(final String message, final ImageView imgPic) {
		// Switched before the load, so whatever the view shows from now on, thumbnail included, is
		// cropped to fill it.
		imgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String urlToLoad = "http://web.images-host.example/message_images/" + message;
		Bitmap b = ImageLoaderApplication.getLoader(mContext).load(imgPic, urlToLoad, new ImageLoader.Listener<ImageView>() {
			@Override
			public void onSuccess(ImageView v, Bitmap b) {
				v.setImageBitmap(b);
				// Each successful full-size load hands the bitmap to the gallery helper together
				// with the file name.
				TMCommonUtility.savePictureInGallery(mContext, b, message);
			}

			@Override
			public void onError(ImageView v, Throwable t) {}
		});
		if(b != null) {
			imgPic.setImageBitmap(b);
		}
	}
}
