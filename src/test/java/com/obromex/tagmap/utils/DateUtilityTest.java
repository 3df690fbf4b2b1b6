/*
 * Checks DateUtility's conversions of the server's GMT time strings into local strings, Calendars
 * and relative labels. Every test runs with the default zone at GMT+5:30 and no summer time, so
 * each expected local value is the GMT value plus five and a half hours. The zone is restored
 * after each test so other tests keep their own. gmt() formats a Date in GMT with the same
 * pattern, which builds server-style strings from the current clock.
 */
package com.obromex.tagmap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilityTest {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * This is the zone in force before each test, put back by restoreZone.
	 */
	private TimeZone saved;

	@Before
	public void setLocalZone() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // GMT+5:30, no summer time
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	private static String gmt(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	@Test
	public void gmtTimeBecomesLocalInTheSamePatternAndOtherValuesStay() {
		// 22:00 GMT plus 5:30 crosses midnight and gives 03:30 on the next day.
		assertEquals("2024-01-16 03:30:00", DateUtility.getGMTToLocalTime("2024-01-15 22:00:00", PATTERN));
		// Strings that do not parse come back unchanged, and null stays null.
		assertEquals("0", DateUtility.getGMTToLocalTime("0", PATTERN));
		assertEquals("soon", DateUtility.getGMTToLocalTime("soon", PATTERN));
		assertNull(DateUtility.getGMTToLocalTime(null, PATTERN));
	}

	@Test
	public void displayTimeIsTheClockForTodayElseTheDayTooAndEmptyForNoTime() {
		Date now = new Date();
		// A time from today shows only the 12-hour clock with AM or PM.
		assertEquals(new SimpleDateFormat("hh:mm a", Locale.US).format(now), DateUtility.getGMTToLocalTime(gmt(now)));
		// A time on another day adds the day and short month before the clock.
		assertEquals("16 Jan, 03:30 AM", DateUtility.getGMTToLocalTime("2024-01-15 22:00:00"));
		// No time at all shows as empty, whether it is "0", null or unparsable.
		assertEquals("", DateUtility.getGMTToLocalTime("0"));
		assertEquals("", DateUtility.getGMTToLocalTime((String) null));
		assertEquals("", DateUtility.getGMTToLocalTime("garbage"));
	}

	@Test
	public void localTimeParsesIntoACalendarAndAnythingElseIsNull() {
		Calendar calendar = DateUtility.convertStringIntoCalender("2024-01-16 03:30:00");
		// The string is read as local time: 03:30 at GMT+5:30 is 22:00 GMT on the day before.
		// Date.UTC counts years from 1900 and months from 0.
		assertEquals(Date.UTC(124, 0, 15, 22, 0, 0), calendar.getTimeInMillis());
		assertNull(DateUtility.convertStringIntoCalender(null));
		assertNull(DateUtility.convertStringIntoCalender("0"));
		assertNull(DateUtility.convertStringIntoCalender("yesterday"));
		// An impossible day also gives null, so parsing is strict rather than rolling over.
		assertNull(DateUtility.convertStringIntoCalender("2024-02-30 10:00:00"));
	}

	@Test
	public void timeAgoOfAServerTimeAsTheMapListShowsIt() {
		// The map list's chain: GMT server time -> local -> Calendar, against the current time.
		String local = DateUtility.getGMTToLocalTime(gmt(new Date(System.currentTimeMillis() - 5 * 60000 - 1000)), PATTERN);
		Calendar now = DateUtility.convertStringIntoCalender(DateUtility.getCurrentDateTime());
		assertEquals("5 min ago", DateUtility.calculateTimeDiff(DateUtility.convertStringIntoCalender(local), now));

		assertEquals("", DateUtility.calculateTimeDiff(null, now)); // a sponsor's "0"
		assertEquals("Just now", DateUtility.calculateTimeDiff(ago(now, 30), now));
		// Ninety minutes rounds down to a singular 1 hour, and 50 hours gives 2 days.
		assertEquals("1 hour ago", DateUtility.calculateTimeDiff(ago(now, 90 * 60), now));
		assertEquals("3 hours ago", DateUtility.calculateTimeDiff(ago(now, 3 * 3600), now));
		assertEquals("2 days ago", DateUtility.calculateTimeDiff(ago(now, 50 * 3600), now));
	}

	private static Calendar ago(Calendar now, int seconds) {
		// A clone, so moving it back leaves now unchanged.
		Calendar from = (Calendar) now.clone();
		from.add(Calendar.SECOND, -seconds);
		return from;
	}
}
