/*
 * Checks effective periods and the date and time parsing behind them. EffectiveDateAndTime is
 * given its dates or times as text, convertToLong is called after the text changes, and
 * isEffective is then asked about a calendar. DateAndTimeCheck is tested directly for day-first
 * dates, 12- and 24-hour times, time zones, empty text and refused text.
 */
package com.melsanix.qrules.rom;

import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.TestCase;

import com.melsanix.qrules.util.DateAndTimeCheck;

public class EffectiveDateAndTimeTest extends TestCase {

    /**
     * clear() zeroes seconds, milliseconds and every other unset field, so the result is exact to
     * the minute in the default zone.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal;
    }

    public void testFixedPeriodWithADateAnEmptyFieldAndNoCalendar() {
        EffectiveDateAndTime period = new EffectiveDateAndTime();
        period.setMode("fixed date");
        // Dates are day first: "01/03/2004" is 1 March, as the March asserts below show.
        period.setEffectiveDate("01/03/2004");
        period.setExpirationDate("31/03/2004");
        period.convertToLong();
        assertTrue(period.isEffective(at(2004, Calendar.MARCH, 15, 12, 0)));
        assertFalse(period.isEffective(at(2004, Calendar.FEBRUARY, 28, 12, 0)));
        // Noon on 1 April is outside, so the period ends before the day after the expiration date.
        assertFalse(period.isEffective(at(2004, Calendar.APRIL, 1, 12, 0)));
        // No invocation calendar means now, which is after March 2004.
        assertFalse(period.isEffective(null));

        // An empty expiration date leaves the period open.
        period.setExpirationDate("");
        // Run again so the emptied expiration text is converted too; an empty date converts to -1,
        // as tested below.
        period.convertToLong();
        assertTrue(period.isEffective(at(2030, Calendar.JANUARY, 1, 0, 0)));
        assertTrue(period.isEffective(null));

        // With the flag false, a moment inside the open period is no longer effective.
        period.setIsEffectiveDuringPeriod(false);
        assertFalse(period.isEffective(at(2030, Calendar.JANUARY, 1, 0, 0)));
    }

    public void testDailyWindowWithoutAnEffectiveCalendar() {
        // This constructor leaves the effective calendar null.
        EffectiveDateAndTime window = new EffectiveDateAndTime(EffectiveDateAndTime.EVERYDAY_MODE);
        // "9:00" with no AM or PM is read on the 24-hour clock, and "5:30 PM" is 17:30; the
        // asserts show both ends are included and one minute beyond either is not.
        window.setStartTime("9:00");
        window.setEndTime("5:30 PM");
        window.convertToLong();
        assertTrue(window.isEffective(at(2004, Calendar.MAY, 3, 9, 0)));
        assertTrue(window.isEffective(at(2004, Calendar.MAY, 3, 17, 30)));
        assertFalse(window.isEffective(at(2004, Calendar.MAY, 3, 17, 31)));
        assertFalse(window.isEffective(at(2004, Calendar.MAY, 3, 8, 59)));
    }

    public void testDatesAndTimesAreReadInTheCalendarsZone() {
        Calendar zone = DateAndTimeCheck.createCalendarFromTimeZoneId("GMT+05:00");
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.clear();
        gmt.set(2004, Calendar.MARCH, 5);
        // Midnight on 5 March read in GMT+05:00 is five hours before midnight GMT, hence 5 * 3600
        // * 1000 ms subtracted.
        assertEquals(gmt.getTimeInMillis() - 5 * 3600 * 1000L,
                DateAndTimeCheck.convertDateToMillis("05/03/2004", zone));
        assertEquals(-1, DateAndTimeCheck.convertDateToMillis("", zone));
        // Times come back as minutes after midnight: "9:30 pm" is 21 * 60 + 30 = 1290, and "12:30
        // AM" is 30 because 12 AM is hour 0.
        assertEquals(21 * 60 + 30, DateAndTimeCheck.convertTimeToMinutes("9:30 pm", zone));
        assertEquals(30, DateAndTimeCheck.convertTimeToMinutes("12:30 AM", zone));
        assertEquals(21 * 60 + 30, DateAndTimeCheck.convertTimeToMinutes("21:30", null));
        assertEquals(-1, DateAndTimeCheck.convertTimeToMinutes("", null));
        assertEquals(TimeZone.getDefault(), DateAndTimeCheck.createCalendarFromTimeZoneId(null).getTimeZone());
        // Each row holds either a date (first column) or a time (second); the loop calls the
        // matching parser and expects IllegalArgumentException for a short date, day 32, hour 25,
        // 13 with PM, and a word.
        String[][] bad = {{"5/3", null}, {"32/01/2004", null}, {null, "25:00"}, {null, "13:00 PM"}, {null, "noon"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                if (bad[i][0] != null) {
                    DateAndTimeCheck.convertDateToMillis(bad[i][0], zone);
                } else {
                    DateAndTimeCheck.convertTimeToMinutes(bad[i][1], zone);
                }
                fail("accepted " + bad[i][0] + bad[i][1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
