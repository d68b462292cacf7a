package com.melsanix.qrules.debug;

import com.melsanix.qrules.networkcommon.Location;
import com.melsanix.qrules.networkcommon.LocationSerializer;
import com.melsanix.qrules.networkcommon.RuleActionLocation;

import java.io.Serializable;

/**
 * Represents a breakpoint
 *
 * @see ReteDebugContext#setBreakPoint(BreakPoint)
 */
public final class BreakPoint implements Serializable
{
	//HashCode is set to -1 to indicate lazy hash code calculation
	private int cachedHashCode;
	
	//the location at which the breakpoint has to be set
	private Location location;
	//whether to break before (true) or after (false) the location
	private boolean breakBeforeLocation;
	
	/**
	 * Constructs a BreakPoint taking the Location.
	 * @param location Location object indicating the location of break point
	 */
	public BreakPoint(Location location)
	{
		// Breaks before the location by default.
		this(location, true);
	}
	
	/**
	 * Constructs a BreakPoint taking the Location and
	 * whether or not to break before or after that location
	 * @param location Location object indicating the location of break point
	 * @param breakBeforeLocation Whether to break before or after that Location
	 */
	public BreakPoint(Location location, boolean breakBeforeLocation)
	{
		// The location is never null after construction, so equals, hashCode and toString can use
		// it without a null check.
		if (location == null)
			throw new IllegalArgumentException("location must not be null");
		this.location = location;
		this.breakBeforeLocation = breakBeforeLocation;
		// -1 means the hash has not been computed yet. It is filled in on the first hashCode call.
		this.cachedHashCode = -1;
	}

	/**
	 * Compares this object with another object for equality.
	 * @param o expected object for comparisor
	 * @return true if equal, false otherwise.
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof BreakPoint))
			return false;

		BreakPoint bp = (BreakPoint) o;
		// Two breakpoints are equal only when both the location and the before/after flag match.
		// This keeps equals consistent with hashCode.
		if (!location.equals(bp.location))
			return false;
		if (breakBeforeLocation != bp.breakBeforeLocation)
			return false;
		return true;
	}
	
	/**
	 * Returns the Location for this Breakpoint
	 *
	 * @return the Location for this breakpoint
	 */
	public Location getLocation()
	{
		return location;
	}
	
	/**
	 * Returns the hash code value
	 *
	 * @return the hash code for this object
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		//actually, would be good to do a test-and-set on this,
		//but...
		if (cachedHashCode == -1)
		{
			// Example: a location hashing to 41 gives 41 for break-before and 42 for break-after,
			// so the two variants usually land in different buckets.
			cachedHashCode = location.hashCode();
			if (!breakBeforeLocation)
			{
				//do something different to give it a different hash code
				++cachedHashCode ;
			}
		}
		return cachedHashCode;
	}
	
	/**
	 * Local/unit testing method only
	 * @param args arguments (not used)
	 * @see java.lang.Object#toString
	 */
	public static void main(String[] args)
	{
		// Round-trips a breakpoint through toString and parseBreakPoint and checks that the result
		// is equal.
		Location loc = RuleActionLocation.createRuleActionLocation("testProject", "testRuleset", "ruleName", 10);
		BreakPoint bp = new BreakPoint(loc, false);
		String str = bp.toString();
		BreakPoint bp1 = BreakPoint.parseBreakPoint(str);
		System.out.println ("BP1: " + bp1.toString());
		if (bp.equals(bp1))
			System.out.println ("They are equal");
		else
			System.out.println ("They are not equal");
	}
	
	/**
	 * Parses the breakPointString and returns a BreakPoint object.
	 * This method is typically used internally
	 *
	 * @param breakPointString the String containing the serialized object of the BreakPoint
	 * @return BreakPoint object retrieved from the serialized form
	 */
	public static BreakPoint parseBreakPoint(String breakPointString)
	{
		if (breakPointString == null)
			throw new IllegalArgumentException ("breakPointString must not be null");
		if (!breakPointString.startsWith("BP:"))
			throw new IllegalArgumentException ("Invalid breakPointString: " + breakPointString);

		// The expected format is "BP:<true|false>:<serialized location>". The search starts after
		// the 3-character "BP:" prefix. For "BP:false:xyz", idx is 8, the flag is "false" and the
		// location is "xyz".
		int idx = breakPointString.indexOf(':', 3);
		if (idx == -1)
			throw new IllegalArgumentException ("Invalid breakPointString: " + breakPointString);
		String str = breakPointString.substring(3, idx);
		// Only the exact lowercase texts "true" and "false" are accepted as the flag.
		if (!("true".equals(str) || "false".equals(str)))
			throw new IllegalArgumentException ("Invalid breakPointString: " + breakPointString);
			
		// Everything after the first colon that follows the flag belongs to the location, so the
		// serialized location may itself contain colons.
		String serializedLocation = breakPointString.substring(idx + 1);
		Location location = LocationSerializer.deserialize (serializedLocation);
		return new BreakPoint(location, "true".equals(str));
	}
	
	/**
	 * Returns the serialized String form of the <code>BreakPoint</code> object.
	 * This method is mainly for internal purpose.
	 *
	 * @return Serialized form of the location
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer(100);
		// Must stay in step with parseBreakPoint; the boolean is appended as "true" or "false".
		buff.append("BP:").append(breakBeforeLocation).append(":");
		buff.append(LocationSerializer.serialize(location));
		return buff.toString();
	}
}
