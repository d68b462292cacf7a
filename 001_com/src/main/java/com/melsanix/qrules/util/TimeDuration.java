package com.melsanix.qrules.util;

import java.util.Calendar;

/**
 * Represents a Duration of time. A duration can "include" <code>Calendar</code>
 * instants in that time.
 * See {@link #includesTimeInstant(Calendar)} .
 *
 */
public interface TimeDuration{
    /**
     * Determines if the given <code>Calendar</code> instant is included 
     * in this <code>TimeDuration</code>.
     * 
     * @param timeInstant The <code>Calendar</code> instant to consider.
     * @return True iff the given instance is included in this duration.
     */
    public boolean includesTimeInstant(Calendar timeInstant);
}
