/*
 * Describes when a rule takes effect, as a mode plus date and time strings. The strings are turned
 * into numeric fields by convertToLong through DateAndTimeCheck. isEffective tests an invocation
 * calendar against those numeric fields, getTimeDuration wraps them in a TimeDuration object, and
 * toString renders the settings as readable text. isEffective reads the numeric fields without
 * converting first, so convertToLong or getTimeDuration must run before it; otherwise every
 * numeric field is still -1.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.DateAndTimeCheck;

import java.io.Serializable;
import java.util.Calendar;

public class EffectiveDateAndTime implements Serializable, Cloneable {

    public static final int EVERYDAY_MODE = 1;
    public static final int ALWAYS_MODE = 3;
    public static final int FIXED_DATE_MODE = 2;

    private String effectiveDate = "";
    private String expirationDate = "";
    private String startTime = "";
    private String endTime = "";

    private long effectiveDateLong = -1;
    private long expirationDateLong = -1;
    private long startTimeLong = -1;
    private long endTimeLong = -1;

    /**
     * Starts as 3, which is ALWAYS_MODE, so a new instance is effective at all times until setMode
     * changes it.
     */
    private int mode = 3;

    private String day;
    private String monthAsString;
    private String year;
    private String[] months = {"Jan", "Feb", "Mar", "Apr", "May",
                                "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * When false, the time window is inverted: the rule applies outside the configured period
     * instead of inside it.
     */
    private boolean isEffective = true;

    private Calendar effectiveCalendar = null;
    
    private String timeZoneId = null;

    public EffectiveDateAndTime() {
        // timeZoneId is still null here, so the calendar is built from whatever DateAndTimeCheck
        // does for a null zone id.
        effectiveCalendar = DateAndTimeCheck.createCalendarFromTimeZoneId(timeZoneId);
    }

    public EffectiveDateAndTime(int mode) {
        // Only the mode is set; effectiveCalendar stays null and every other field keeps its
        // default.
        this.mode = mode;
    }


    /**
     * Returns a numeric month unchanged, so "3" gives 3, but a month name gives its zero-based
     * index, so "Mar" gives 2. Text that is neither a number nor a name gives 0.
     */
    private int checkText(String monthAsString) {

        int monthNum = 0;

        try {
            monthNum = Integer.parseInt(monthAsString);
        } catch (Exception npe) {
            // not numeric, fall back to the month names below
        }

        for (int i = 0; i < 12; i++) {

            if (monthAsString.equals(months[i])) {
                monthNum = i;
            }
        }

        return monthNum;
    }


    public Object clone() throws CloneNotSupportedException {
        // The shallow super.clone means the copy shares the months array and effectiveCalendar
        // with the original.
        EffectiveDateAndTime dateAndTime = (EffectiveDateAndTime)super.clone();
        return dateAndTime;
    }

    public void convertToLong() {
        // Dates become milliseconds and times become minutes, both read against effectiveCalendar;
        // the results are what isEffective and getTimeDuration read.
        effectiveDateLong = com.melsanix.qrules.util.DateAndTimeCheck.convertDateToMillis(effectiveDate, effectiveCalendar);
        expirationDateLong = com.melsanix.qrules.util.DateAndTimeCheck.convertDateToMillis(expirationDate, effectiveCalendar);
        startTimeLong = com.melsanix.qrules.util.DateAndTimeCheck.convertTimeToMinutes(startTime, effectiveCalendar);
        endTimeLong = com.melsanix.qrules.util.DateAndTimeCheck.convertTimeToMinutes(endTime, effectiveCalendar);

    }

    private String convertToMyFormat(String time) {

        if ((time == null) || (time.equals(""))) {
            return "";
        }

        // Expects the form day/month/year; each nextToken call consumes one part, and a string
        // with fewer than three parts makes nextToken throw.
        java.util.StringTokenizer breakDate = new java.util.StringTokenizer(time, "/");

        day = breakDate.nextToken();
        monthAsString = breakDate.nextToken();

        int month = 0;

        try {
            month = Integer.parseInt(monthAsString);
            // Turns a one-based month number into an index into months, so "3" becomes 2, which is
            // "Mar". A non-numeric token leaves the index at 0, which is "Jan".
            month--;
        } catch (Exception npe) {
            // not numeric, keep the first month
        }

        monthAsString = months[month];
        year = breakDate.nextToken();

        // Produces the month name, a space, the day, a comma and then the year with no space after
        // the comma. The day, monthAsString and year fields are overwritten as a side effect.
        return new StringBuffer(monthAsString).append(" ").append(day).append(",").
               append(year).toString();
    }

    public void doRecursive(com.melsanix.qrules.rom.RecursiveOperation recursiveOperation) {
        recursiveOperation.operateOnEffectiveDateAndTime(this);
    }

    public boolean equals(final Object obj) {

    	if(obj == null) {
    		return false;
    	}
        if (obj instanceof EffectiveDateAndTime) {

            EffectiveDateAndTime edat = (EffectiveDateAndTime) obj;

            // Equality rests on the toString text alone, so isEffective and timeZoneId play no
            // part. Two ALWAYS_MODE instances are always equal, since both print "Always".
            if (edat.toString().equals(this.toString())) {
                return true;
            }
        }

        return false;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public int getMode() {
        return mode;
    }

    public String getStartTime() {
        return startTime;
    }

    public com.melsanix.qrules.util.TimeDuration getTimeDuration() {
        convertToLong();

        long t1 = -1;
        long t2 = -1;

        // A negative date means it did not convert, and t1 then stays -1. Otherwise the start time
        // is added in milliseconds; for example, a start of 90 minutes adds 90 × 60 × 1000 =
        // 5,400,000.
        if (effectiveDateLong >= 0) {
            t1 = effectiveDateLong;

            if (startTimeLong >= 0) {
                // times are in minutes, dates in milliseconds
                t1 += startTimeLong * 60L * 1000L;
            }
        }

        if (expirationDateLong >= 0) {
            t2 = expirationDateLong;

            if (endTimeLong >= 0) {
                t2 += endTimeLong * 60L * 1000L;
            }
        }

        com.melsanix.qrules.util.TimeDuration timeDuration = null;

        if (timeDuration == null) {

            // EVERYDAY_MODE uses only the two times, FIXED_DATE_MODE uses the combined bounds t1
            // and t2, and ALWAYS_MODE returns a shared instance. A mode outside these three
            // returns null.
            switch (mode) {
                case EVERYDAY_MODE:
                    timeDuration = new com.melsanix.qrules.util.RecurringDailyTimeDuration(startTimeLong, endTimeLong);

                    if (isEffective == false) {
                        ((com.melsanix.qrules.util.RecurringDailyTimeDuration) timeDuration).setNegated(true);
                    }

                    break;

                case FIXED_DATE_MODE:
                    timeDuration = new com.melsanix.qrules.util.BoundedTimeDuration(t1, t2);

                    if (isEffective == false) {
                        ((com.melsanix.qrules.util.BoundedTimeDuration) timeDuration).setNegated(true);
                    }

                    break;

                case ALWAYS_MODE:
                    timeDuration = com.melsanix.qrules.util.InfiniteTimeDuration.getInstance();

                    break;
            }
        }

        return timeDuration;
    }

    public boolean ifEffectiveDuringPeriod() {
        return isEffective;
    }

    public boolean isEffective(Calendar invocationCalendar) {

        if (mode == ALWAYS_MODE) { 
        	return true;
        }

        // In the effective branch, FIXED_DATE_MODE folds the times into the date bounds, giving
        // one continuous span from the start date and time to the end date and time.
        if (isEffective) {

            if (mode == EVERYDAY_MODE) {
                return DateAndTimeCheck.isEffectiveInTime(startTimeLong,
                        endTimeLong, isEffective, invocationCalendar, effectiveCalendar);
            } else if (mode == FIXED_DATE_MODE) {
                long effectiveDateAndTime = effectiveDateLong + (startTimeLong * 60 * 1000);
                long expirationDateAndTime = expirationDateLong + (endTimeLong * 60 * 1000);
                boolean effectiveInDate = DateAndTimeCheck.isEffectiveInDate(effectiveDateAndTime,
                        expirationDateAndTime, isEffective, invocationCalendar, effectiveCalendar);
                return effectiveInDate;
            }
        } else {

            // In the inverted branch, FIXED_DATE_MODE tests the date range and the daily time
            // window separately. The rule is in effect unless both of them hold.
            if (mode == EVERYDAY_MODE) {
                return !(DateAndTimeCheck.isEffectiveInTime(startTimeLong,
                        endTimeLong, isEffective, invocationCalendar, effectiveCalendar));
            } else if (mode == FIXED_DATE_MODE) {
                boolean effectiveInDate = DateAndTimeCheck.isEffectiveInDate(effectiveDateLong,
                        expirationDateLong, isEffective, invocationCalendar, effectiveCalendar);
                boolean effectiveInTime = DateAndTimeCheck.isEffectiveInTime(startTimeLong,
                        endTimeLong, isEffective, invocationCalendar, effectiveCalendar);
                return !(effectiveInDate && effectiveInTime);
            }
        }

        // Reached only when the mode is not one of the three constants.
        return false;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setIsEffectiveDuringPeriod(boolean isEffective) {
        this.isEffective = isEffective;
    }

    public void setMode(String eMode) {

        // Matching ignores case, and any text that is not recognised falls back to ALWAYS_MODE; a
        // null argument throws NullPointerException before any check runs.
        if (eMode.equalsIgnoreCase("always")) {
            mode = ALWAYS_MODE;
        } else if (eMode.equalsIgnoreCase("fixed date")) {
            mode = FIXED_DATE_MODE;
        } else if (eMode.equalsIgnoreCase("everyday")) {
            mode = EVERYDAY_MODE;
        } else {
            mode = ALWAYS_MODE;
        }
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(10);

        if (mode == ALWAYS_MODE) {
            sb.append("Always");

            return sb.toString();
        }

        // Each of the four parts is printed only if its string is non-empty; for example, a start
        // time of "10:00" adds ", 10:00" followed by two spaces.
        if (mode == FIXED_DATE_MODE) {

            if (!effectiveDate.equals("")) {
                sb.append(new StringBuffer("From ").append(convertToMyFormat(
                                                                   effectiveDate)).append(" ").
                          toString());
            }

            if (!startTime.equals("")) {
                sb.append(new StringBuffer(", ").append(startTime).append(
                                  "  ").toString());
            }

            if (!expirationDate.equals("")) {
                sb.append(new StringBuffer("Till ").append(convertToMyFormat(
                                                                   expirationDate)).append(" ").toString());
            }

            if (!endTime.equals("")) {
                sb.append(new StringBuffer(", ").append(endTime).toString());
            }

            return sb.toString();
        }

        // Reached only for EVERYDAY_MODE or an unrecognised mode, and only the suffix " Everyday"
        // tells the two apart.
        if (!startTime.equals("")) {
            sb.append(new StringBuffer("From ").append(startTime).append(" ").toString());
        }

        if (!endTime.equals("")) {
            sb.append(new StringBuffer("To ").append(endTime).toString());
        }

        if (mode == EVERYDAY_MODE) {
            sb.append(" Everyday");
        }

        return sb.toString();
    }
}
