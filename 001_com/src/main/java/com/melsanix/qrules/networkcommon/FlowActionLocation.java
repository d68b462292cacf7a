package com.melsanix.qrules.networkcommon;

import java.io.Serializable;

/**
 * Locates one flow action by its zero-based index under a parent location. Its identity is the
 * parent chain plus the index.
 */
public class FlowActionLocation
extends Location
implements Serializable, Cloneable {
	/**
	 * The index of this flow action location.
	 */
	private int flowActionIndex;
	/**
	 * Creates a new FlowActionLocation, with the given parent location, and with the given flow action index.
	 * 
	 * @param parentLocation A direct parent location. This must not be <code>null</code>.
	 * @param flowActionIndex The zero-based index of the associated flow action.
	 */
	public FlowActionLocation(Location parentLocation, int flowActionIndex) {
		super(parentLocation);
		if (parentLocation == null)
			throw new IllegalArgumentException("parentLocation must not be null");
		// Negative indices are rejected. That keeps computeHashCode from yielding -1, which
		// Location uses as the "not yet computed" marker.
		if (flowActionIndex >= 0)
			this.flowActionIndex = flowActionIndex;
		else
			throw new IllegalArgumentException("flowActionIndex  must not be < 0: " + flowActionIndex);
	}
	/**
	 * @exception   java.lang.CloneNotSupportedException
	 * @return  Object
	 * @see     java.lang.Cloneable
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	protected int computeHashCode() {
		return this.flowActionIndex;
	}
	/**
	 * @see Object#equals
	 *
	 * @param  obj  The object to compare this one to.
	 *
	 * @return  boolean
	 */
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof FlowActionLocation))
			return false;
		FlowActionLocation otherLocation = (FlowActionLocation) obj;
		return flowActionIndex == otherLocation.flowActionIndex;
	}
	public int getFlowActionIndex() {
		return flowActionIndex;
	}
}
