package com.melsanix.qrules.ejb;

import java.io.Serializable;

/**
 * 
 * The primary key for the ruleset entity bean, based on the ruleset guid.
 *
 */
public class RuleSetPk implements Serializable,Comparable {

	/**
	 * guid of the ruleset
	 */
	public String guid=null;

	/**
	 * Constructor for RuleSetPk.
	 */
	public RuleSetPk(String guid) {
		super();
		this.guid=guid;
	}

	
	/**
	 * Compares this object with the specified object for order.  Returns a
	 * negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object.
	 *
	 * @param obj the Object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object
	 *		is less than, equal to, or greater than the specified object.
	 *
	 * @throws ClassCastException if the specified object's type prevents it
	 *         from being compared to this Object.
	 */
	public int compareTo(Object obj) {
		RuleSetPk ruleSet=(RuleSetPk)obj;
		// Comparison goes by guid alone; a null guid on either side throws NullPointerException.
		return guid.compareTo(ruleSet.guid);
	}
	
	/**
	 * Indicates whether some other object is "equal to" this one.
	 *
	 * @param   obj   the reference object with which to compare.
	 * @return  <code>true</code> if this object is the same as the obj
	 *          argument; <code>false</code> otherwise.
	 * @see     #hashCode()
	 * @see     java.util.Hashtable
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RuleSetPk)) {
			return false;
		}

		// Equality matches compareTo and hashCode, so two keys with the same guid are the same
		// entity key.
		return compareTo(obj) == 0;
	}

	/**
	 * hashCode
	 * 
	 * @return int
	 */
	public int hashCode() {
		// The hash comes from guid, so the guid must not change while the key sits in a hash-based
		// collection.
		return guid.hashCode();
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		return "guid = " + guid;
	}
}
