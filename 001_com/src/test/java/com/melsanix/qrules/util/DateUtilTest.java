/*
 * Checks that DateUtil.convertToDate reads several written forms of a date, with or without a time
 * of day, into the same Date. It also checks that convertRelativeTimeToMillis sums unit-tagged
 * amounts into milliseconds, and that both methods refuse malformed text with a ParseException.
 */
package com.melsanix.qrules.util;

import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

public class DateUtilTest extends TestCase {

    /**
     * Builds the Date in the default time zone. clear() zeroes the milliseconds as well, so the
     * result can be compared with equals.
     */
    private static Date at(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute, second);
        return cal.getTime();
    }

    public void testDateFormsAndRelativeTimes() throws Exception {
        Date full = at(2003, Calendar.APRIL, 9, 15, 21, 30);
        Date day = at(2003, Calendar.APRIL, 9, 0, 0, 0);
        assertEquals(full, DateUtil.convertToDate("Apr 9,2003 3:21:30 PM"));
        assertEquals(full, DateUtil.convertToDate("Apr 9, 2003 3:21:30 PM", false));
        assertEquals(full, DateUtil.convertToDate("2003-04-09T15:21:30"));
        // Surrounding spaces are allowed, and a date without a time yields midnight of that day.
        assertEquals(day, DateUtil.convertToDate(" Apr 9,2003 "));
        assertEquals(day, DateUtil.convertToDate("2003-04-09"));
        assertEquals(day, new Value("Apr 9,2003").dateValue());

        // 1d 2h 5m is 26 hours and 5 minutes: 26 * 60 + 5 = 1565 minutes, which is 93,900,000 ms.
        assertEquals((26 * 60 + 5) * 60 * 1000L, DateUtil.convertRelativeTimeToMillis("1d 2h 5m"));
        // Parts may be written without spaces: 1w3s is 604,800,000 + 3,000 = 604,803,000 ms.
        assertEquals(7 * 24 * 3600 * 1000L + 3000, DateUtil.convertRelativeTimeToMillis("1w3s"));
    }

    public void testTextThatIsNoDateIsRefused() {
        // Trailing words, days past the end of their month, non-date words and null must all fail
        // rather than be read leniently.
        String[] notDates = {"true", "*", "null", "Order", "Apr 9,2003 later", "2003-02-30", "Apr 31,2003", null};
        for (int i = 0; i < notDates.length; i++) {
            try {
                DateUtil.convertToDate(notDates[i]);
                fail("read " + notDates[i] + " as a date");
            } catch (java.text.ParseException expected) {
            }
        }
        // Empty text, a bare number, a bare unit, an unknown unit and a minus sign between parts
        // are each rejected.
        String[] notTimes = {"", "1", "d", "2x", "1d-2h"};
        for (int i = 0; i < notTimes.length; i++) {
            try {
                DateUtil.convertRelativeTimeToMillis(notTimes[i]);
                fail("read " + notTimes[i] + " as a relative time");
            } catch (java.text.ParseException expected) {
            }
        }
    }
}
