package com.melsanix.qrules.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversion of date text and relative time text.
 * <p>
 * Dates are read in the forms "Apr 9,2003 3:21:30 PM", "Apr 9, 2003 3:21:30 PM",
 * "Apr 9,2003", "Apr 9, 2003", "2003-04-09T15:21:30" and "2003-04-09".
 * Relative times are a sequence of numbers with a unit, for example "1d" or
 * "2h 30m": w (weeks), d (days), h (hours), m (minutes) and s (seconds).
 *
 */
public class DateUtil {

  /**
   * Month names such as "Apr" are read in Locale.US, whatever the default locale is.
   */
  private static final String[] DATE_PATTERNS = {
      "MMM d,yyyy h:mm:ss a", "MMM d, yyyy h:mm:ss a", "MMM d,yyyy", "MMM d, yyyy",
      "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
  };

  /**
   * Converts a date text to a Date, not leniently.
   *
   * @throws java.text.ParseException if the text is in none of the date forms.
   */
  public static Date convertToDate(String text) throws java.text.ParseException {
    return convertToDate(text, false);
  }

  /**
   * Converts a date text to a Date. The whole text must match one of the date
   * forms; when lenient is true, out of range fields such as "Feb 30" roll over.
   *
   * @throws java.text.ParseException if the text is in none of the date forms.
   */
  public static Date convertToDate(String text, boolean lenient) throws java.text.ParseException {
    if (text == null) {
      throw new java.text.ParseException("No date given", 0);
    }
    String trimmed = text.trim();
    for (int i = 0; i < DATE_PATTERNS.length; i++) {
      // A new formatter per call, because SimpleDateFormat is not thread-safe.
      SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERNS[i], Locale.US);
      format.setLenient(lenient);
      ParsePosition pos = new ParsePosition(0);
      Date date = format.parse(trimmed, pos);
      // parse stops at the first character it cannot use. Checking the index rejects trailing
      // text: in "Apr 9,2003 3:21" the pattern "MMM d,yyyy" stops before " 3:21", so it is not
      // taken.
      if (date != null && pos.getIndex() == trimmed.length()) {
        return date;
      }
    }
    throw new java.text.ParseException("Not a date: " + text, 0);
  }

  /**
   * Converts a relative time such as "1d", "2h" or "1w 2d 3h 4m 5s" to
   * milliseconds; the parts are added up.
   *
   * @throws java.text.ParseException if the text is not in that form.
   */
  public static long convertRelativeTimeToMillis(String text) throws java.text.ParseException {
    if (text == null || text.trim().length() == 0) {
      throw new java.text.ParseException("No relative time given", 0);
    }
    long millis = 0;
    int i = 0;
    // Counts the untrimmed text; white space anywhere is skipped.
    int length = text.length();
    while (i < length) {
      char ch = text.charAt(i);
      if (Character.isWhitespace(ch)) {
        i++;
        continue;
      }
      int start = i;
      while (i < length && Character.isDigit(text.charAt(i))) {
        i++;
      }
      // Each number needs a unit letter right after it. "2h30" fails at the end, "h" fails with no
      // digits, and "2 h" fails because the space is not a unit.
      if (i == start || i == length) {
        throw new java.text.ParseException("Not a relative time: " + text, i);
      }
      // A number too long for a long throws NumberFormatException, not ParseException. Products
      // past the long range wrap around.
      long number = Long.parseLong(text.substring(start, i));
      switch (Character.toLowerCase(text.charAt(i))) {
        case 'w':
          // One week is 604,800,000 ms.
          millis += number * 7L * 24L * 60L * 60L * 1000L;
          break;
        case 'd':
          millis += number * 24L * 60L * 60L * 1000L;
          break;
        case 'h':
          millis += number * 60L * 60L * 1000L;
          break;
        // "2h 30m" gives 7,200,000 + 1,800,000 = 9,000,000 ms. m is always minutes.
        case 'm':
          millis += number * 60L * 1000L;
          break;
        case 's':
          millis += number * 1000L;
          break;
        default:
          throw new java.text.ParseException("Not a relative time: " + text, i);
      }
      i++;
    }
    return millis;
  }
}
