package com.melsanix.qrules.util;

import java.util.Calendar;

/**
 * A time window given in epoch milliseconds. A value of -1 leaves that end open.
 */
public final class BoundedTimeDuration implements TimeDuration
{
  private long durationStartTime; // time in milliseconds
  private long durationEndTime; // time in milliseconds
  private boolean negated; // if duration is negated
  
  public BoundedTimeDuration(long startTimeInstant, long endTimeInstant)
  {
    // Either one is -1 to model an unbounded time duration, off course
    // both cannot be -1
    if ((startTimeInstant == -1) && (endTimeInstant == -1))
    {
      throw new IllegalArgumentException("startTimeInstant and endTimeInstant cannot both be -1");
    }
    
    this.durationStartTime = startTimeInstant;
    this.durationEndTime = endTimeInstant;
    this.negated = false;
  }
  
  /**
   * Instances of this class model time duration bounded by start and end
   * time instants. This method determines if the time duration modeled
   * by this instnce includes the time instant passed in.
   *  
   * @param calendar time instant to test for.
   * 
   * @return true if the time instant is included in this time duration; false
   * otherwise.
   */
  public final boolean includesTimeInstant(Calendar calendar)
  {
    boolean retVal = true;
    
    // Both bounds are inclusive. A start or end of -1 skips that check.
    long timeInstant = calendar.getTime().getTime();
      
    if (this.durationStartTime != -1)
    {
      retVal = (timeInstant >= durationStartTime);
    }
    
    if (this.durationEndTime != -1)
    {
      retVal = retVal && (timeInstant <= durationEndTime);
    }
    
    // Negation inverts the whole result, so an open-ended window becomes its complement.
    if (negated)
    {
      return !retVal;
    }
    else
    {
      return retVal;
    }
  }
  
  public void setNegated(boolean isNegated)
  {
    this.negated = isNegated;
  }
}
