/*
 * Converts between the server's GMT date-time strings and local time, and formats elapsed time.
 * Every parse goes through the private parse helper, which returns null instead of throwing. Each
 * public method picks its own fallback for that null.
 */
package com.obromex.tagmap.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Class implements the Utility functions to work with the server's date and time strings
 */
public class DateUtility {

	// The server sends GMT date-times in this pattern
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Parses dateTime with the pattern in the given time zone; null when it does not parse.
	 */
	private static Date parse(String dateTime, String pattern, TimeZone timeZone) {
		if (dateTime == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(timeZone);
		// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
		// over. The ParsePosition overload also ignores any text after the match.
		format.setLenient(false);
		return format.parse(dateTime, new ParsePosition(0));
	}

	/**
	 * Converts a GMT date-time to local time in the same pattern. A value that does not parse
	 * (such as "0") is returned unchanged.
	 */
	public static String getGMTToLocalTime(String dateTime, String pattern) {
		Date date = parse(dateTime, pattern, TimeZone.getTimeZone("GMT"));
		if (date == null)
			return dateTime;
		// The formatter uses the default zone, so 10:00:00 GMT prints as 15:30:00 on a device at
		// GMT+5:30.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Local display time of a GMT server date-time: the time for today, else the date and time.
	 * Returns "" for a value that does not parse.
	 */
	public static String getGMTToLocalTime(String dateTime) {
		Date date = parse(dateTime, DATE_TIME_PATTERN, TimeZone.getTimeZone("GMT"));
		if (date == null)
			return "";
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Compared as local calendar days, so the check follows the device's zone, not GMT.
		boolean isToday = dayFormat.format(date).equals(dayFormat.format(new Date()));
		return new SimpleDateFormat(isToday ? "hh:mm a" : "dd MMM, hh:mm a", Locale.US).format(date);
	}

	/**
	 * Current local date-time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(new Date());
	}

	/**
	 * Parses a local "yyyy-MM-dd HH:mm:ss" string; null when it does not parse.
	 */
	public static Calendar convertStringIntoCalender(String dateTime) {
		Date date = parse(dateTime, DATE_TIME_PATTERN, TimeZone.getDefault());
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * How long ago "from" was, seen at "to": "5 min ago", "3 hours ago", "2 days ago". Returns ""
	 * when from is unknown.
	 */
	public static String calculateTimeDiff(Calendar from, Calendar to) {
		if (from == null || to == null)
			return "";
		// Integer division truncates, and a negative gap (from after to) also lands in "Just now".
		long minutes = (to.getTimeInMillis() - from.getTimeInMillis()) / (60 * 1000);
		if (minutes < 1)
			return "Just now";
		if (minutes < 60)
			return minutes + " min ago";
		// For example, 125 minutes gives "2 hours ago", and 1500 minutes gives 25 hours, hence "1
		// day ago".
		long hours = minutes / 60;
		if (hours < 24)
			return hours + (hours == 1 ? " hour ago" : " hours ago");
		long days = hours / 24;
		return days + (days == 1 ? " day ago" : " days ago");
	}
}
