package com.melsanix.qrules.util;

import java.util.Calendar;

/**
 * This implementation of the TimeDuration interface applies only for times of
 * day without regard to the day of week or date.
 *
 */
public class RecurringDailyTimeDuration implements TimeDuration
{
    // time when duration starts, expressed in minutes relative to midnight
    private long startTimeInMinutes;

    // time when duration ends, expressed in minutes relative to midnight
    private long endTimeInMinutes;

    // indicates whether the interval expression is a negation, ie,
    // excludes times for which the startTime-endTime specified is normally true
    private boolean negated;

    public RecurringDailyTimeDuration(int startHour, int startMinute,
        int endHour, int endMinute)
    {
        // Minutes past midnight, e.g. 9:30 gives 570; no range check is made on hours or minutes.
        startTimeInMinutes = startHour * 60 + startMinute;
        endTimeInMinutes = endHour * 60 + endMinute;
        negated = false;
    }

    public RecurringDailyTimeDuration(long startTimeInMinutes, long endTimeInMinutes)
    {
        this.startTimeInMinutes = startTimeInMinutes;
        this.endTimeInMinutes = endTimeInMinutes;
        negated = false;
    }

    /**
     * Returns true if duration includes time instant, ie time instant is >=
     * duration start and <= duration end
     */
    public final boolean includesTimeInstant(Calendar instant)
    {
        int instantHour = instant.get(Calendar.HOUR_OF_DAY);
        int instantMinute = instant.get(Calendar.MINUTE);
        long transformedInstant = (instantHour * 60) + instantMinute;
        // Both ends are inclusive; a start later than the end (spanning midnight) never matches
        // unless negated.
        boolean base = (startTimeInMinutes <= transformedInstant && transformedInstant <=
            endTimeInMinutes);
        if (negated)
        {
            return !base;
        }
        else
        {
            return base;
        }
    }

    public void setNegated(boolean negated)
    {
        this.negated = negated;
    }
}
