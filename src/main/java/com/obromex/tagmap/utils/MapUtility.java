/*
 * Static helpers for drawing contacts on a map: a whole-mile distance between two locations, the
 * choice of pin background drawable from a contact's sponsor, premium, gender and relation flags,
 * and the composition of a contact picture onto that pin as one bitmap. getFinalMapPin and
 * getBitmapFromImage are linked through drawable names: every premium pin the first can choose has
 * "premium" in its resource name, and the second reads that name to pick the matching premium
 * layout.
 */
package com.obromex.tagmap.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obromex.tagmap.bean.MapContactBean;

import tagmap.me.R;

public class MapUtility
{
	/**
	 * This method calculate the distance in mile of given latitude and longitude
	 * @param {@link Location} Source Location ;  source location object with latitude and longitude parameters 
	 * @param {@link Location} Destination Location ; distination location object with latitude and longitude parameters
	 * @return Mile; distance in mile between source and distination Location
	 */
	public static int findDistance( Location Source, Location Distination)
	{
		// distanceTo gives meters as a float; they are rounded to whole meters, divided by
		// 1609.344 meters per mile and rounded again, e.g. 5000.4 m gives 5000, then 3.107, then 3
		// miles, and anything under about 805 m gives 0.
		float meters = Source.distanceTo(Distination);
		int roundedMeters = Math.round( meters );
		// Math.round on a double returns a long, so the cast narrows it back to int.
		return (int) Math.round( roundedMeters/1609.344 );
	}
/**
 * A sponsor contact always gets a blue pin, whoever is viewing; otherwise only a registered
 * current user sees coloured pins, and an unregistered one, like a null contact, gets the gray
 * male default; a non-empty pin id marks premium, so getPinId must be non-null, and getGender too
 * for non-sponsors.
 */
public static int getFinalMapPin( MapContactBean contact)
{
	int OriginalPinResourceId = R.drawable.pin_gray_male; // default resource id 
	if (contact != null)
	{
		// if contact is sponsor
		if (contact.isSponser())
		{
			// if it is premium user or not
			if (contact.getPinId().length() > 0) 
				OriginalPinResourceId = R.drawable.pin_blue_premium;
			else
				OriginalPinResourceId = R.drawable.pin_blue;
		}
		// if current user is registered user
		else if (TMCommonUtility.isRegisteredUser())
		{
			if (contact.getPinId().length() > 0)
			{
				// if contact is female
				if (contact.getGender().equalsIgnoreCase("Female"))
				{
					// Any gender other than "Female" in any case, including empty, gets male pins;
					// flags are tested friend, then favorite, then blocked, so a contact that is
					// both friend and blocked gets green, and only the value 1 counts as set.
					if (contact.getFriendStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_green_female_premium;
					else if (contact.getFavoriteStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_orange_female_premium;
					else if (contact.getBlockedStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_red_female_premium;
					else
						OriginalPinResourceId = R.drawable.pin_gray_female_premium;
				}
				// if contact is male
				else
				{
					if (contact.getFriendStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_green_male_premium;
					else if (contact.getFavoriteStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_orange_male_premium;
					else if (contact.getBlockedStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_red_male_premium;
					else
						OriginalPinResourceId = R.drawable.pin_gray_male_premium;
				}
			}
			// if contact is non premium user
			else
			{
				// if contact is female
				if (contact.getGender().equalsIgnoreCase("Female"))
				{
					if (contact.getFriendStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_green_female;
					else if (contact.getFavoriteStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_orange_female;
					else if (contact.getBlockedStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_red_female;
					else
						OriginalPinResourceId = R.drawable.pin_gray_female;
				}
				// if contact is male
				else
				{
					if (contact.getFriendStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_green_male;
					else if (contact.getFavoriteStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_orange_male;
					else if (contact.getBlockedStatus() == 1)
						OriginalPinResourceId = R.drawable.pin_red_male;
					else
						OriginalPinResourceId = R.drawable.pin_gray_male;
				}	
			}
		}
	}
	return OriginalPinResourceId;
}
/**
 * This method return whether the given {@link String } is female or not
 * @param gender  ; gender as string 'female' or 'male'
 * @return boolean ; female or not 
 */
public static boolean isFemale( String gender)
	{
		// Only the first character is examined, so "F", "female" and even "foo" count as female,
		// unlike the full-word comparison in getFinalMapPin; null or empty gives false.
		if (gender == null || gender.length() == 0) return false;
		if (gender.charAt(0) == 'f' || gender.charAt(0) == 'F')
			return true;
		return false;
	}
	
	/**
	 * This method creates the bitmap image from given mapcontact image and given pin pictures
	 * @param image ;  actual image to draw on map
	 * @param activity 
	 * @param resourceId : background pin to use i.e used for male or female or friend or favourite etc
	 * @return {@link Bitmap}
	 */
	public static Bitmap getBitmapFromImage(Bitmap image ,Activity activity,int resourceId )
	{	
		Bitmap bitmap = null;
		 try {	
			
		    LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View pinView=null;
		    /*
		     * Check if the pin is premium user or non premium to inflate it accordingly
		     */
		    String pinName=activity.getResources().getResourceName(resourceId);
			// getResourceName returns the full package:type/entry name, so any drawable whose name
			// contains "premium", such as the premium pins from getFinalMapPin, gets the premium
			// layout and all others the plain one; an unknown id throws
			// Resources.NotFoundException, which is not caught here.
			if(pinName!=null  &&   pinName.contains("premium") ) {
				//This is Premium Resource Id
				pinView = vi.inflate(R.layout.map_draw_pin_premium, null);
			}else{
				//This is Non-Premium Resource Id
				pinView = vi.inflate(R.layout.map_draw_pin, null);	
			}
			
	        // Both layouts must contain views with ids imageView1 and draw_pin_layout; the pin
	        // drawable becomes the layout background and the rounded picture sits inside it.
	        ImageView imageView =(ImageView)pinView.findViewById(R.id.imageView1);
	        LinearLayout layout = (LinearLayout)pinView.findViewById(R.id.draw_pin_layout);
	        layout.setBackgroundResource(resourceId);
	        imageView.setImageBitmap(TMCommonUtility.getRoundedShape(image));     
	        // The inflated view, never attached to a window, is handed to
	        // TMCommonUtility.extractBitmapFromTextView, whose result must be a BitmapDrawable for
	        // this cast.
	        BitmapDrawable pinDrawable=(BitmapDrawable)TMCommonUtility.extractBitmapFromTextView(pinView);
	        bitmap= pinDrawable.getBitmap();
	    } catch(java.lang.OutOfMemoryError e) {
	       // If memory runs out while building the composite, the plain gray male pin without the
	       // picture is returned, so callers still get a marker; other exceptions propagate.
	       bitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.pin_gray_male);
	    }	 
		return bitmap;
	}
}
