/*
 * Static helpers for date arithmetic and calendar fields, null-tolerant string operations, number
 * parsing, rounding and percentages, random values and console output. Many methods answer a null
 * argument with a sentinel such as -1, an empty string, null, false or 0 instead of throwing.
 * Calendar fields come from getCalendarObject, which reads a Date in the default time zone and
 * locale. The remaining-day counts build on the month and year lengths, which in turn use
 * isLeapYear. Conversions between text and Date go through a class-locked cache that holds one
 * SimpleDateFormat per pattern string.
 */
package utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FunctionsUtil implements java.io.Serializable {

	/**
	 * Month names handed back by monthOfYearAsString, which returns the current value of these
	 * fields.
	 */
	public static String January = "January";
	public static String February = "February";
	public static String March = "March";
	public static String April = "April";
	public static String May = "May";
	public static String June = "June";
	public static String July = "July";
	public static String August = "August";
	public static String September = "September";
	public static String October = "October";
	public static String November = "November";
	public static String December = "December";
	
	/**
	 * Weekday names handed back by dayOfWeekAsString.
	 */
	public static String Sunday = "Sunday";
	public static String Monday = "Monday";
	public static String Tuesday = "Tuesday";
	public static String Wednesday = "Wednesday";
	public static String Thursday = "Thursday";
	public static String Friday = "Friday";
	public static String Saturday = "Saturday";
	
	/**
	 * The only two results outcomeOfAToss can return.
	 */
	public static String Heads = "Heads";
	public static String Tails = "Tails";
	
	/**
	 * One generator shared by outcomeOfAToss, randomDouble and randomIntegerInHundred;
	 * java.util.Random instances may be used from several threads at once.
	 */
	static Random random = new Random();
	
	/**
	 * Shared static slot overwritten by every conversion call; conversions hold the class lock, so
	 * concurrent callers do not see each other's formatter.
	 */
	private static DateFormat dateFormatter;
	/**
	 * Maps each pattern string to its formatter. getDateFormatter fills it lazily and nothing
	 * removes entries, so each distinct pattern builds one SimpleDateFormat that later calls
	 * reuse.
	 */
	private static Map dateFormatterMap= new HashMap(21);
	/**
	 * Number of patterns added to the cache, incremented once per newly built formatter.
	 */
	private static int formatCount = 0;

	
	/**
	 * Adds days through a GregorianCalendar in the default time zone, so the result rolls across
	 * month and year ends and negative counts go back in time: 30 December plus 5 days gives 4
	 * January of the next year.
	 */
	public static Date addDaysToDate (Date refDate, int numberOfDays) {
		if (refDate == null)
			return null;
		Calendar cal = new GregorianCalendar();
		cal.setTime(refDate);
		cal.add(Calendar.DAY_OF_YEAR,numberOfDays);
		return cal.getTime();
	}
	
	/**
	 * Same arithmetic as the two-argument form, but a null reference date yields the supplied
	 * default as given, with no days added.
	 */
	public static Date addDaysToDate (Date refDate, int numberOfDays, Date defaultDate) {
		if (refDate == null)
			return defaultDate;
		Calendar cal = new GregorianCalendar();
		cal.setTime(refDate);
		cal.add(Calendar.DAY_OF_YEAR,numberOfDays);
		return cal.getTime();
	}

	/**
	 * Divides the sum by 2, so averageOf(3, 4) is 3.5.
	 */
	public static double averageOf (double numOne, double numTwo) {
		return (numOne+numTwo)/2;
	}
	
	private static boolean canParseSuccessfully (String dateString, String formatString) {
        // True exactly when convertStringToDate returns a date, so a null string or a null pattern
        // also counts as not parseable.
        Date dateObject = convertStringToDate(dateString, formatString);
        if (dateObject != null)
            return true;
        else
        	return false;
    }
	
	public static String concat(String str, int num) {
		// A null string yields only the number's digits: concat(null, 7) is "7", while
		// concat("Item", 7) is "Item7".
		if (str == null)
			return new Integer(num).toString();
		else
			return new StringBuffer(str).append(new Integer(num).toString()).toString();
	}

	public static String concat(String mainString, String addToMainString) {
		// Null on either side is treated as empty, so the result is never null and concat(null,
		// null) is the empty string.
		if (mainString == null)
			mainString = "";
		if (addToMainString == null)
			addToMainString = "";
		return (new StringBuffer(mainString).append(addToMainString)).toString();
	}

	/* Convert a Date-typed value into a String-typed value. The second argument
	 * is the format of date/time in the returned String. E.g., dd/MM/yyyy, dd-MMM-yyyy etc.
	 */
	public static synchronized String convertDateToString (Date date, String formatString) {
	    // Holds the class lock, which the shared dateFormatter slot and the cache rely on; a null
	    // date returns null before any formatter is looked up.
	    if (date == null) 
	        return null;
	    dateFormatter = getDateFormatter(formatString);
	    String dateString = dateFormatter.format(date);
	    return dateString;
	}
	
	public static synchronized Date convertStringToDate (String dateString, String formatString) {
	    try {
	    	// Null text or a null pattern returns null rather than throwing.
	    	if (dateString == null || formatString == null)
	    		return null;
	        // An invalid pattern makes the SimpleDateFormat constructor throw
	        // IllegalArgumentException, which the ParseException handler below does not catch.
	        dateFormatter = getDateFormatter(formatString);
	        // DateFormat.parse reads from the start of the text and throws ParseException only
	        // when no date can be read there.
	        Date dateObject = dateFormatter.parse(dateString);
	        // The parsed date is formatted with the same pattern and parsed again, so the returned
	        // value is the one that the pattern's own output text maps to.
	        String s = dateFormatter.format(dateObject);
	        dateObject = dateFormatter.parse(s);
	        return dateObject;
	    } catch (ParseException e) {
	        // Unparseable text is reported as null, the same result as a null argument.
	        return null;
	    }
	}
	
	public static Date convertStringToDate (String dateString, String formatString, Date defaultDate) {
	    // Not synchronized itself; the lock is taken inside the two-argument call.
	    Date dateObject = convertStringToDate (dateString,formatString);
	    // Any failure in that call, whether null input or unparseable text, yields defaultDate.
	    if (dateObject == null)
	    	return defaultDate;
	    else
	    	return dateObject;
	}

	public static double cubeOf (double num) {
		return num*num*num;
	}
	
	public static int cubeOf (int num) {
		// int arithmetic wraps on overflow: cubeOf(1290) is 2146689000, but cubeOf(1291) exceeds
		// Integer.MAX_VALUE and comes back negative.
		return num*num*num;
		}
	
	/**
	 * @param date The date for which we need to determine the day number of month
	 * @return Day of the month, starting with 1
	 */
	public static int dayNumberOfMonth (Date date) {
		// A null date gives -1, which lies outside the 1 to 31 range of real results.
		if (date == null)
			return -1;
		Calendar cal = getCalendarObject(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	//1-based day number of the year
	public static int dayNumberOfYear (Date date) {
		// Returns -1 for null; otherwise 1 January is 1 and 31 December is 365 or 366.
		if (date == null)
			return -1;
		Calendar cal = getCalendarObject(date);
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	//1-based day number of the week
	public static int dayOfWeek (Date date) {
		// Calendar numbers the week from SUNDAY = 1 to SATURDAY = 7; null gives -1.
		if (date == null)
			return -1;
		Calendar cal = getCalendarObject(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public static String dayOfWeekAsString (Date date) {
		// A null date gives the empty string, while the default branch for an unmatched weekday
		// gives null.
		if (date == null)
			return "";
		Calendar cal = getCalendarObject(date);
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				return Sunday;
			case Calendar.MONDAY:
				return Monday;
			case Calendar.TUESDAY:
				return Tuesday;
			case Calendar.WEDNESDAY:
				return Wednesday;
			case Calendar.THURSDAY:
				return Thursday;
			case Calendar.FRIDAY:
				return Friday;
			case Calendar.SATURDAY:
				return Saturday;
			default:
				return null;
		}
	}

	public static boolean endsWith (String mainString, String suffix) {
		if (mainString == null || suffix == null)
			return false;
		else
			return mainString.endsWith(suffix);
	}
	
	public static boolean equalsIgnoreCase (String isItEqual, String original) {
		if (isItEqual == null || original == null)
			return false;
		else 
			return (isItEqual.equalsIgnoreCase(original));
	}
	
	//Common code to the functions that deal with Dates
	private static Calendar getCalendarObject (Date date) {
		// Calendar.getInstance uses the default time zone and locale, so the derived fields depend
		// on the JVM settings; a null date makes setTime throw NullPointerException.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	private static synchronized DateFormat getDateFormatter (String formatString) {
	    // Reuses the cached formatter for this exact pattern string; different spellings of the
	    // same format are cached separately.
	    dateFormatter = (DateFormat)dateFormatterMap.get(formatString);
	    // On a miss, builds a SimpleDateFormat in the default locale, caches it and counts it; the
	    // class lock stops two callers from building the same entry at once.
	    if (dateFormatter == null) {
	    	dateFormatter = new SimpleDateFormat(formatString);
    		dateFormatterMap.put(formatString,(SimpleDateFormat) dateFormatter);
    		formatCount++;
	    }
	    return dateFormatter;
	}
	
	//24-hr clock
	public static int hourOfDay() {
		// Reads the current clock on each call, in the default time zone, so 11 pm gives 23.
		Calendar cal = getCalendarObject(today());
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	public static int indexOfSubstring (String mainString, String subString) {
		// Null on either side gives -1, the same value String.indexOf uses for not found.
		if (mainString == null || subString == null)
			return -1;
		else
			return mainString.indexOf(subString);		
	}
		
	public static boolean isLeapYear (Date date) {
		Calendar cal = getCalendarObject(date);
		// Applies the Gregorian rule: a year divisible by 400, or by 4 but not by 100, is a leap
		// year, so 2000 and 2024 are leap years and 1900 is not.
		int year = year(date);
		if (year%400 == 0)
			return true;
		else if (year%4 == 0 && (year%100 != 0))
			return true;
		else
			return false;
	}
	
	public static int lengthOf (String str) {
		// Null gives -1, so callers can tell it apart from an empty string's 0.
		if (str == null)
			return -1;
		else
			return str.length();
	}

	// Returns the same type as the operands.
	public static double maxOf (double numOne, double numTwo) {
		// Math.max returns NaN if either argument is NaN.
		return Math.max(numOne,numTwo);
	}
		
	public static int maxOf (int numOne, int numTwo) {
		return Math.max(numOne,numTwo);
	}

	// Returns the same type as the operands.
	public static double minOf (double numOne, double numTwo) {
		return Math.min(numOne,numTwo);
	}
	
	public static int minOf (int numOne, int numTwo) {
		return Math.min(numOne,numTwo);
	}

	public static int minuteOfHour() {
		// Reads the clock again, separately from hourOfDay.
		Calendar cal = getCalendarObject(today());
		return cal.get(Calendar.MINUTE);
	}
	
	public static int monthOfYear (Date date) {
		// Calendar.MONTH is zero-based, so January is 0 and December is 11; null gives -1.
		if (date == null)
			return -1;
		Calendar cal = getCalendarObject(date);
		return cal.get(Calendar.MONTH);
	}
	
	public static String monthOfYearAsString (Date date) {
		// A null date gives the empty string, the same as the default branch.
		if (date == null)
			return "";
		Calendar cal = getCalendarObject(date);
		switch (cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				return January;
			case Calendar.FEBRUARY:
				return February;
			case Calendar.MARCH:
				return March;
			case Calendar.APRIL:
				return April;
			case Calendar.MAY:
				return May;
			case Calendar.JUNE:
				return June;
			case Calendar.JULY:
				return July;
			case Calendar.AUGUST:
				return August;
			case Calendar.SEPTEMBER:
				return September;
			case Calendar.OCTOBER:
				return October;
			case Calendar.NOVEMBER:
				return November;				
			case Calendar.DECEMBER:
				return December;
			default: 
				return "";
		//NOTE: Jan is 0, Feb is 1, .... , Dec is 11
	}

	}

	public static int numberOfDaysInMonth (Date date) {
		// Uses fixed lengths per month, with February settled by isLeapYear: a February 1900 date
		// gives 28 and one in February 2000 gives 29.
		if (date == null)
			return -1;
		Calendar cal = getCalendarObject(date);
		switch (cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				return 31;
			case Calendar.FEBRUARY:
				if (isLeapYear(date))
					return 29;
				else
					return 28;
			case Calendar.MARCH:
				return 31;
			case Calendar.APRIL:
				return 30;
			case Calendar.MAY:
				return 31;
			case Calendar.JUNE:
				return 30;
			case Calendar.JULY:
				return 31;
			case Calendar.AUGUST:
				return 31;
			case Calendar.SEPTEMBER:
				return 30;
			case Calendar.OCTOBER:
				return 31;
			case Calendar.NOVEMBER:
				return 30;
			case Calendar.DECEMBER:
				return 31;
			default:
				return -1;
		}
	}
	
	public static int numberOfDaysInYear (Date date) {
		if (date == null)
			return -1;
		Calendar cal = getCalendarObject(date);
		// Only the year matters here: 366 for a leap year, else 365.
		if (isLeapYear(date))
			return 366;
		else 
			return 365;
	}
	
	public static int numberOfDaysRemainingInMonth (Date date) {
		if (date == null)
			return -1;
		// Counts only the days after the given one, so the last day of a month gives 0 and 10
		// April gives 30 - 10 = 20.
		int totalDaysInMonth = numberOfDaysInMonth(date);
		int daysGoneByInMonth = dayNumberOfMonth(date);
		return (totalDaysInMonth - daysGoneByInMonth);
	}
	
	public static int numberOfDaysRemainingInYear (Date date) {
		if (date == null)
			return -1;
		// Same scheme for the year: 31 December gives 0, and 1 January 2024 gives 366 - 1 = 365.
		int totalDaysInYear = numberOfDaysInYear(date);
		int daysGoneByInYear = dayNumberOfYear(date);
	    return (totalDaysInYear - daysGoneByInYear);
	}

	public static String outcomeOfAToss () {
		// Each call draws one boolean from the shared generator, so Heads and Tails each come up
		// with probability one half.
		boolean b = random.nextBoolean();
		if (b)
			return Heads;
		else
			return Tails;
	}
	
	public static Double parseDouble (String number) {
		// Null, or text the wrapper constructor rejects with NumberFormatException, gives null
		// instead of throwing; the three parsers below follow the same scheme.
		if (number == null) return null;
		try {
			return new Double(number);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Float parseFloat (String number) {
		if (number == null) return null;
		try {
			return new Float(number);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer parseInt (String number) {
		// parseInt("12a"), parseInt("3.5") and parseInt("3000000000") all give null, since Integer
		// accepts only whole decimal numbers within int range.
		if (number == null) return null;
		try {
			return new Integer(number);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Long parseLong (String number) {
		if (number == null) return null;
		try {
			return new Long(number);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static double percentageChange (double originalValue,double newValue) {
		// Gives the size of the change as a percentage of originalValue, so a rise and a fall of
		// equal size give the same number: 80 to 100 gives 20 * 100 / 80 = 25, and 100 to 80 gives
		// 20. With originalValue 0, the double division gives Infinity, or NaN when both values
		// are 0.
		if (newValue >= originalValue)
			return ((newValue - originalValue) * 100 / originalValue);
		else
			return ((originalValue - newValue) * 100 / originalValue);
	}
	
	public static double percentageOfDouble (double value,double base) {
		// percentageOfDouble(25, 200) is 12.5; a base of 0 yields Infinity or NaN rather than an
		// exception.
		return (value*100/base);
	}
	
	public static double percentageOfInteger (int value,int base) {
		// Both ints are widened to double before dividing, so no integer truncation occurs: 1 of 3
		// gives 33.33..., and a zero base gives Infinity or NaN rather than an
		// ArithmeticException.
		double based = new Integer(base).intValue();
		double valued = new Integer(value).intValue();

		return (valued*100/based);
	}

	public static void printMessage (String message) {
		System.out.println(message);
	}
	
	public static void printMessage (String message, double doubleValue) {
		// String.valueOf turns a null message into the text null, and one space separates message
		// from value, as in "Total 4.5"; the overloads below share this layout.
		System.out.println(new StringBuffer(String.valueOf(message)).append(" ").append(doubleValue).toString());
	}
	
	public static void printMessage (String message, int intValue) {
		System.out.println(new StringBuffer(String.valueOf(message)).append(" ").append(intValue).toString());
	}

	public static void printMessage (String message, long longValue) {
		System.out.println(new StringBuffer(String.valueOf(message)).append(" ").append(longValue).toString());
	}
	
	public static void printMessage (String message, Object object) {
		System.out.println(new StringBuffer(String.valueOf(message)).append(" ").append(object).toString());
	}
	
	public static void printMessage (String message, String str) {
		System.out.println(new StringBuffer(String.valueOf(message)).append(" ").append(str).toString());
	}
	
	public static void printMessage (String message, Date date) {
		System.out.println(new StringBuffer(String.valueOf(message)).append(" ").append(date).toString());
	}
	
	// Prints an object without a message
	public static void printObject (Object obj) {
		// println prints a null object as the text null.
		System.out.println(obj);
	}
	
	public static double randomDouble () {
		// Uniform in the range 0.0 inclusive to 1.0 exclusive.
		double r = random.nextDouble();
		return r;
	}
	
	public static int randomIntegerInHundred () {
		// The bound is exclusive, so results run from 0 to 99.
		return random.nextInt(100);
	}

	public static int round (double number) {
		// Truncates to int, then compares the dropped fraction with 0.5: 2.5 gives 3 and 2.49
		// gives 2.
		int i = new Double(number).intValue();
		double newNum = new Integer(i).doubleValue();
		// If the decimal part is less than 0.5 then return-i, else return (i+1)
		if (number - newNum < 0.5)
				return i;
		else
				return (i+1);
	}
	
	//Rounds a double to the nearest Long. If number is NaN the result is a zero.
	//If the argument is NEGATIVE_INFINITY the result is Long.MIN_VALUE. If the
	//argument is POSITIVE_INFINITY the result is Long.MAX_VALUE.
	public static long roundDoubleToNearestLong (double number) {
		return Math.round(number);
	}

	//Round down to integer
	public static int roundDown (double number) {
		// truncate the decimal part
		return new Double(number).intValue(); 		
	}
	
	//Rounds a float to the nearest Int. If number is NaN the result is a zero. 
	//If the argument is NEGATIVE_INFINITY the result is Integer.MIN_VALUE. If the 
	//argument is POSITIVE_INFINITY the result is Integer.MAX_VALUE. 
	public static int roundFloatToNearestInt (float number) {
		return Math.round(number);
	}

	//Round up to integer
	public static int roundUp (double number) {
		// smallest integer not below the number
		return new Double(Math.ceil(number)).intValue(); 		
	}
	
	public static void setThreadToSleep (int seconds) {
	    // Any exception from Thread.sleep is caught and dropped, including InterruptedException
	    // and the IllegalArgumentException a negative duration causes, so the method simply
	    // returns.
	    try {
			// Converts seconds to milliseconds in int arithmetic before widening to long.
			int sleepInSeconds = 1000 * seconds;
	        Thread.sleep((new Integer(sleepInSeconds)).longValue()); //milliseconds
		} catch (Exception e) {
		}
	}	
	
	public static int sizeOf (Collection collection) {
		// Null counts as empty and gives 0, unlike lengthOf, which gives -1 for null.
		if (collection == null)
			return 0;
		else
			return collection.size();
	}
	
	public static double squareOf (double number) {
		return number*number; 
	}
	
	public static int squareOf (int number) {
		return number*number;
	}
	
	public static double squareRootOf (double number) {
		// Negative input gives NaN, as Math.sqrt does.
		return Math.sqrt(number);
	}
	
	public static int squareRootOf (int number) {
		// Rounds the real root through round: 10 gives 3 (from 3.162) and 13 gives 4 (from 3.606).
		return round(Math.sqrt(new Integer(number).doubleValue()));
	}
	
	public static boolean startsWith(String mainString,String prefix) {
		if (mainString == null || prefix == null)
			return false;
		else
			return mainString.startsWith(prefix);
	}
	
	public static String stringFromBoolean (boolean booleanValue) {
		return String.valueOf(booleanValue);
	}
	
	public static String stringFromDouble (double number) {
		return String.valueOf(number);
	}
	
	public static String stringFromFloat (float number) {
		return String.valueOf(number);
	}
	
	public static String stringFromInteger (int number) {
		return String.valueOf(number);
	}

	public static String stringFromLong (long number) {
		return String.valueOf(number);
	}
	
	public static String substring (String str, int startIndex, int endIndex) {
		// Null gives the empty string, but indices outside the string still throw
		// StringIndexOutOfBoundsException from String.substring; endIndex is exclusive.
		if (str != null)
			return str.substring(startIndex,endIndex);
		else
			return "";
	}
	
	public static String substringFromLeft (String str, int number) {
		// Takes the first number characters; a number larger than the length throws.
		if (str != null)
			return str.substring(0,number);
		else
			return "";
	}

	public static String substringFromRight (String str, int number) {
		// Takes the last number characters, so substringFromRight("abcdef", 2) is "ef".
		if (str != null)
			return str.substring(str.length()-number,str.length());
		else
			return "";
	}
	
	public static String timeOfTheDay() {
		// Builds a four-digit HHmm string on the 24-hour clock, padding each part to two digits,
		// so 9:05 gives "0905".
		String hour = new Integer(hourOfDay()).toString();
		String minute = new Integer(minuteOfHour()).toString();
		
		if (hour.length()<2)
			hour = new StringBuffer("0").append(hour).toString();
		if (minute.length()<2)
			minute = new StringBuffer("0").append(minute).toString();
		return (new StringBuffer(hour).append(minute)).toString();
	}
	
	public static String toLowerCase (String str) {
		// Null becomes the empty string; case mapping uses the default locale, as in toUpperCase
		// below.
		if (str == null)
			return "";
		else 
			return str.toLowerCase();
	}
	
	public static String toUpperCase(String str) {
		if (str == null)
			return "";
		else 
			return str.toUpperCase();
	}

	// Returns current date
	public static Date today() {
		return new Date();// this will be current date
	}	

	public static String trim (String str) {
		// Null gives the empty string.
		if (str != null)
			return str.trim();
		else
			return "";
	}
	public static int year (Date date) {
		// Null gives -1; otherwise returns the calendar year in the default time zone.
		if (date == null)
			return -1;
		Calendar cal = getCalendarObject(date);		
		return cal.get(Calendar.YEAR);
	}
}
