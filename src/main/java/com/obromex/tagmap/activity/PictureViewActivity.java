/*
 * Shows the pictures named in a comma-separated extra in a swipeable pager with a circle page
 * indicator. The split file names go, together with the message flag, to PictureViewAdapter. When
 * KEY_IS_MESSAGE is true the indicator is hidden. A missing extra closes the screen, and an empty
 * one also shows a "No picture found." toast.
 */
package com.obromex.tagmap.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obromex.tagmap.adapter.PictureViewAdapter;
import com.obromex.tagmap.ui.CirclePageIndicator;
import com.obromex.tagmap.utils.TMCommonUtility;

import tagmap.me.BaseActivity;
import tagmap.me.R;

public class PictureViewActivity extends BaseActivity {

	final String TAG = PictureViewActivity.class.getSimpleName();

	private Context context;

	private String[] mPicNames;
	public static final String KEY_PIC_NAMES = "KEY_PIC_NAMES";
	public static final String KEY_GENDER = "KEY_GENDER";
	public static final String KEY_IS_MESSAGE = "KEY_IS_MESSAGE";

	private ViewPager viewPager;

	private CirclePageIndicator mIndicator;
	private boolean mIsMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_view_picture);

		if (getIntent().hasExtra(KEY_PIC_NAMES)) {

			String names = getIntent().getExtras().getString(KEY_PIC_NAMES);
			if (names.length() > 0) {
				mPicNames = names.split(",");
			} else {

				TMCommonUtility.showToast(PictureViewActivity.this,
						"No picture found.");
				finish();
			}
		} else {
			finish();
		}

		// Without this extra, mIsMsg keeps its default of false and the indicator stays visible.
		if (getIntent().hasExtra(KEY_IS_MESSAGE)) {
			mIsMsg = getIntent().getExtras().getBoolean(KEY_IS_MESSAGE);
		}

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies a fade transition each time the screen resumes.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void init() {

		viewPager = (ViewPager) findViewById(R.id.ViewPagerHowToUse);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		viewPager.setAdapter(new PictureViewAdapter(context, mIsMsg, mPicNames));

		mIndicator.setViewPager(viewPager);

		if (mIsMsg) {
			mIndicator.setVisibility(View.GONE);
		}

	}

}
