/*
 * Public mutable fields with no constructor logic; callers fill them directly.
 */
package com.obromex.tagmap.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

// Title, icon and intent of an image crop app
public class TMCropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;

}
