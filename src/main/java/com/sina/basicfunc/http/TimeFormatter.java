/*
 * Turns epoch milliseconds into local-time text of the form year-month-day hour:minute:second,
 * using the default time zone of Calendar.getInstance. Fields below 10 are zero-padded, and
 * milliseconds are read but left out.
 */
package com.sina.basicfunc.http;

import java.util.Calendar;

public final class TimeFormatter {
	public final static String formatTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Flags keep or drop fields in year-to-millisecond order; a dropped field becomes -1,
		// which appendPadded skips.
		boolean[] enableArray = { true, true, true, true, true, true, false };

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);

		// The hour slot takes HOUR_OF_DAY, so hours run 00 to 23.
		int[] intArray = { year, month, day, hourOfDay, minute, second,
				millisecond };
		year = enableArray[0] ? intArray[0] : -1;
		month = enableArray[1] ? intArray[1] : -1;
		day = enableArray[2] ? intArray[2] : -1;
		hour = enableArray[3] ? intArray[3] : -1;
		minute = enableArray[4] ? intArray[4] : -1;
		second = enableArray[5] ? intArray[5] : -1;
		millisecond = enableArray[6] ? intArray[6] : -1;

		StringBuilder sbuf = new StringBuilder();
		appendPadded(sbuf, year);
		appendText(sbuf, "-");
		appendPadded(sbuf, month);
		appendText(sbuf, "-");
		appendPadded(sbuf, day);
		appendText(sbuf, " ");
		appendPadded(sbuf, hour);
		appendText(sbuf, ":");
		appendPadded(sbuf, minute);
		appendText(sbuf, ":");
		appendPadded(sbuf, second);
		// The null separator and the -1 millisecond add nothing, so the text ends after the
		// seconds.
		appendText(sbuf, null);
		appendPadded(sbuf, millisecond);
		return sbuf.toString();
	}

	/**
	 * Values below 10 get one leading zero, so 7 becomes 07.
	 */
	private final static void appendPadded(StringBuilder sbuf, int value) {
		if (value == -1) {
			return;
		}
		if (value < 10) {
			sbuf.append("0" + value);
		} else {
			sbuf.append("" + value);
		}
	}

	private final static void appendText(StringBuilder sbuf, String str) {
		if (str == null) {
			return;
		}
		sbuf.append(str);
	}
}
