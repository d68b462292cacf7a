package com.melsanix.qrules.networkcommon;

import java.io.Serializable;

/**
 * Base for a chain of locations. Equality and hash combine every ancestor with each subclass's own
 * key.
 */
public abstract class Location
implements Serializable, Cloneable {
	/**
	 * The cached result of hashCode, -1 while not yet computed.
	 */
	private int cachedHashCode;
	/**
	 * The line number of this location, -1 if unknown.
	 */
	private transient int lineNumber = -1;
	/**
	 * The parent location object.
	 */
	private Location parentLocation;
	/**
	 * Creates a new Location object, with no parent location. (This is a top-level location.)
	 */
	public Location() {
		this((Location) null);
	}
	/**
	 * Creates a new Location object, with the given parent location.
	 * 
	 * @param parentLocation A direct parent location for this one.
	 */
	public Location(Location parentLocation) {
		this.parentLocation = parentLocation;
		this.cachedHashCode = -1;
		lineNumber = -1;
	}
	/**
	 * @return  java.lang.Object
	 * @see     java.lang.Cloneable
	 */
	public Object clone() throws CloneNotSupportedException {
		// Clones deeply up the whole parent chain, so a clone shares no ancestor objects with the
		// original.
		Location retVal = (Location) super.clone();
		if (parentLocation != null)
			retVal.parentLocation = (Location) parentLocation.clone();
		return retVal;
	}
	protected abstract int computeHashCode();
	/**
	 * @param   other  The object to compare this one to.
	 * @return  boolean
	 * @see     Object#equals
	 */
	public boolean equals(Object other) {
		if (other instanceof Location) {
			Location otherLocation = (Location) other;
			if (this.parentLocation != null)
				return parentLocation.equals(otherLocation.parentLocation);
			else
				return otherLocation.parentLocation == null;
		} else
			return false;
	}
	
	public int getLineNumber() {
		return lineNumber;
	}
	/**
	 * This accessor returns the parental location of the current object.
	 * 
	 * @return  the parent location, or null if there is no parent
	 */
	public Location getParentLocation() {
		return parentLocation;
	}
	/**
	 * @return  int
	 * @see     Object#hashCode
	 */
	public final int hashCode() {
		// If the computed value happens to be -1, it is recomputed on each call. For example,
		// parent hash 2 and own key 5 give 2*123456+5 = 246917.
		if (cachedHashCode == -1) {
			if (parentLocation != null)
				cachedHashCode = (parentLocation.hashCode() * 123456) + computeHashCode();
			else
				cachedHashCode = computeHashCode();
		}
		return cachedHashCode;
	}
	/**
	 * Sets the line number; values below 1 are stored as -1.
	 * @param lineNumber int
	 */
	public void setLineNumber(int lineNumber) {
		if ( lineNumber < 1 )
			this.lineNumber = -1;
		else
			this.lineNumber = lineNumber;
	}
}
