package com.obromex.tagmap.ui;

import android.support.v4.view.ViewPager;

/**
 * 
 * This file define the interface for a ViewPager Indicator
 * 
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 * 
	 * This must be used if you need to set the page before the views are drawn on screen (e.g., default start page).
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	public void notifyDataSetChanged();

}
