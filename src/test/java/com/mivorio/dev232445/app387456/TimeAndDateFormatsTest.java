/*
 * Plain JUnit tests with no Robolectric runner, pinning TimeFormatter's m:ss and h:mm:ss output
 * and the date forms DateParser accepts or rejects.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimeAndDateFormatsTest {
	@Test
	public void timesShowAsMinutesAndSecondsThenWithHours() {
		// Negative input clamps to 0:00, and 999 ms is truncated to zero seconds.
		assertEquals("0:00", TimeFormatter.formatMillis(-5));
		assertEquals("0:00", TimeFormatter.formatMillis(999));
		assertEquals("1:30", TimeFormatter.formatSeconds(90));
		// 3599999 ms truncates to 3599 s, which is 59 min 59 s, the largest value without an hour
		// field.
		assertEquals("59:59", TimeFormatter.formatMillis(3599999));
		// 3605 s is 1 h 0 min 5 s; once hours appear, minutes are padded to two digits.
		assertEquals("1:00:05", TimeFormatter.formatSeconds(3605));
	}

	@Test
	public void feedDatesAreReadInTheirFormsAndUnreadableOnesGiveNull() {
		// Each of the next five strings names 04:00 GMT on 10 Jun 2003 in another form or offset,
		// e.g. 06:00 +0200 or 05:00+01:00.
		long instant = 1055217600000L;
		assertEquals(instant, DateParser.parse("Tue, 10 Jun 2003 04:00:00 GMT").getTime());
		assertEquals(instant, DateParser.parse("10 Jun 2003 06:00 +0200").getTime());
		assertEquals(instant, DateParser.parse("2003-06-10T05:00:00.000+01:00").getTime());
		assertEquals(instant, DateParser.parse("2003-06-10T04:00:00Z").getTime());
		assertEquals(instant, DateParser.parse("20030610T040000.000Z").getTime());
		// Date-only and year-only forms must parse, but their instant is not pinned here.
		assertNotNull(DateParser.parse("2003-06-10"));
		assertNotNull(DateParser.parse("2003"));
		// A time with no zone must give null.
		assertNull(DateParser.parse("10 Jun 2003 04:00:00"));
		assertNull(DateParser.parse("garbage"));
		assertNull(DateParser.parse(""));
		// Empty and null input must give null rather than throw.
		assertNull(DateParser.parse(null));
	}
}
