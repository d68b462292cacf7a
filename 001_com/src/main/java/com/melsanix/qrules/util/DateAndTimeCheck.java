package com.melsanix.qrules.util;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Date and time helpers for the effective period of rules and rulesets.
 * Dates are written dd/MM/yyyy and converted to milliseconds at midnight of
 * that day; times of day are written H:mm or h:mm a and converted to minutes
 * after midnight. An empty date or time gives -1, which means "no bound".
 *
 */
public class DateAndTimeCheck {

  /**
   * Returns a calendar for the given time zone id; a null id gives a calendar
   * in the default time zone.
   */
  public static Calendar createCalendarFromTimeZoneId(String timeZoneId) {
    if (timeZoneId == null) {
      return Calendar.getInstance();
    }
    // TimeZone.getTimeZone gives GMT for an id it does not know, so a misspelled id goes
    // unnoticed.
    return Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
  }

  /**
   * Converts a dd/MM/yyyy date to the milliseconds of its midnight in the zone
   * of the given calendar (or the default zone when it is null).
   *
   * @return the milliseconds, or -1 for a null or empty date.
   * @throws IllegalArgumentException if the date is not in dd/MM/yyyy form.
   */
  public static long convertDateToMillis(String date, Calendar cal) {
    if (date == null || date.trim().length() == 0) {
      return -1;
    }
    // StringTokenizer skips empty tokens. "1//2003" has two tokens and is rejected, while
    // "/9/4/2003/" has three and is accepted.
    StringTokenizer tokens = new StringTokenizer(date.trim(), "/");
    if (tokens.countTokens() != 3) {
      throw new IllegalArgumentException("Date not in dd/MM/yyyy format: " + date);
    }
    int day;
    int month;
    int year;
    try {
      day = Integer.parseInt(tokens.nextToken().trim());
      month = Integer.parseInt(tokens.nextToken().trim());
      year = Integer.parseInt(tokens.nextToken().trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Date not in dd/MM/yyyy format: " + date);
    }
    // The given calendar is cloned, so only its zone and settings are used and the caller's
    // calendar is not changed.
    Calendar calendar = (cal == null) ? Calendar.getInstance() : (Calendar) cal.clone();
    // Clearing drops the time of day and the milliseconds, so the result is exactly midnight.
    calendar.clear();
    // Not lenient, so 31/02/2003 fails rather than rolling into March. The failure shows only when
    // the time is computed below.
    calendar.setLenient(false);
    // Calendar months count from 0, so 09/04/2003 sets year 2003, month 3, day 9.
    calendar.set(year, month - 1, day, 0, 0, 0);
    try {
      return calendar.getTimeInMillis();
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("Date not in dd/MM/yyyy format: " + date);
    }
  }

  /**
   * Converts a time of day, H:mm (24 hours) or h:mm a (12 hours with AM/PM),
   * to minutes after midnight.
   *
   * @return the minutes, or -1 for a null or empty time.
   * @throws IllegalArgumentException if the time is in neither form.
   */
  public static long convertTimeToMinutes(String time, Calendar cal) {
    if (time == null || time.trim().length() == 0) {
      return -1;
    }
    String text = time.trim().toUpperCase();
    int shift = -1;
    if (text.endsWith("AM")) {
      shift = 0;
    } else if (text.endsWith("PM")) {
      shift = 12;
    }
    if (shift >= 0) {
      // Removes the suffix, so "3:21 PM" becomes "3:21".
      text = text.substring(0, text.length() - 2).trim();
    }
    int colon = text.indexOf(':');
    int hour;
    int minute;
    try {
      // Without a colon the whole text is the hour, so "15" means 15:00.
      hour = Integer.parseInt(colon < 0 ? text : text.substring(0, colon).trim());
      minute = (colon < 0) ? 0 : Integer.parseInt(text.substring(colon + 1).trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Time not in H:mm or h:mm a format: " + time);
    }
    if (shift >= 0) {
      if (hour < 1 || hour > 12) {
        throw new IllegalArgumentException("Time not in h:mm a format: " + time);
      }
      // 12 AM becomes 0 and 12 PM stays 12. For example, 3:21 PM gives 3 % 12 + 12 = 15 and 15 *
      // 60 + 21 = 921 minutes.
      hour = hour % 12 + shift;
    }
    if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
      throw new IllegalArgumentException("Time not in H:mm or h:mm a format: " + time);
    }
    return hour * 60 + minute;
  }

  /**
   * Tells if the invocation instant lies between the start and the end, both
   * inclusive; a negative bound is open. A null invocation calendar means now.
   * The caller negates the result itself when the rule is effective outside
   * the period.
   */
  public static boolean isEffectiveInDate(long startMillis, long endMillis, boolean isEffective,
      Calendar invocationCalendar, Calendar effectiveCalendar) {
    long instant = (invocationCalendar == null) ? System.currentTimeMillis()
        : invocationCalendar.getTimeInMillis();
    // With an end from convertDateToMillis, the end is midnight at the start of the end day, so a
    // later instant on that day falls outside.
    return (startMillis < 0 || instant >= startMillis) && (endMillis < 0 || instant <= endMillis);
  }

  /**
   * Tells if the time of day of the invocation instant, in the zone of the
   * effective calendar, lies between the start and end minutes, both
   * inclusive; a negative bound is open. A null invocation calendar means now.
   * The caller negates the result itself when the rule is effective outside
   * the period.
   */
  public static boolean isEffectiveInTime(long startMinutes, long endMinutes, boolean isEffective,
      Calendar invocationCalendar, Calendar effectiveCalendar) {
    // Cloned, so only the zone of the effective calendar is used and the caller's calendar keeps
    // its time.
    Calendar calendar = (effectiveCalendar == null) ? Calendar.getInstance()
        : (Calendar) effectiveCalendar.clone();
    calendar.setTimeInMillis((invocationCalendar == null) ? System.currentTimeMillis()
        : invocationCalendar.getTimeInMillis());
    // For example, 15:21 in that zone gives 921.
    long minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    // When the start is later than the end, e.g. 1320 to 360, no time passes both tests; the
    // period is not taken to run over midnight.
    return (startMinutes < 0 || minutes >= startMinutes) && (endMinutes < 0 || minutes <= endMinutes);
  }
}
