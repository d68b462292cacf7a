/*
 * Read-only view of an evaluated value inside event details. Its type codes 101 to 104 differ from
 * the 1 to 4 used by engine.ValueObject, so the two sets of constants are not interchangeable.
 */
package com.melsanix.qrules.eventdetails;

import java.io.Serializable;
import java.util.Date;

public interface ValueObject extends Serializable
{
	public final static int BOOLEAN=101;

	public final static int NUMBER=102;

	public final static int REFERENCE=103;

	public final static int DATE=104;

    public abstract boolean isWildCard();

    public boolean isNull();

	public int getType();

	public abstract Boolean booleanValue();

	public abstract Number numberValue();

	public abstract Object referenceValue();

   	public abstract Date dateValue();

}
