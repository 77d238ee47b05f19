package com.mivorio.dev232445.app387456;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the date text of a feed item.
 */
public final class DateParser {
	/**
	 * The forms read, after the weekday is dropped and ISO zones are written as "+hhmm": RSS
	 * ("10 Jun 2003 04:00:00 GMT", with or without seconds), ISO 8601 / Atom
	 * ("2014-03-05T10:00:00.000+0100", with or without milliseconds or seconds), the media
	 * metadata form ("20080414T000000.000+0000"), a plain date and a bare year.
	 */
	private static final String[] PATTERNS = {"d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm Z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
			"yyyyMMdd'T'HHmmss.SSSZ", "yyyy-MM-dd", "yyyy"};

	private DateParser() {
	}

	/**
	 * Returns the date the text gives, or null for null, empty or unreadable text.
	 */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		// An RSS date may begin with its weekday ("Tue, "), which the date itself already fixes.
		value = value.substring(value.indexOf(',') + 1).trim();
		value = value.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(value, position);
			if (date != null && position.getIndex() == value.length()) {
				return date;
			}
		}
		return null;
	}
}
