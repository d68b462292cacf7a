package com.melsanix.qrules.debug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail of one object in Working Memory: the names of its public fields and
 * getters, each with its value converted to String.
 */
public class WorkingMemoryObjectDetail implements Serializable {
	/**
	 * A HashMap, so the names come out in no fixed order, also in toString.
	 */
	private Map fieldValuePairs = new HashMap();

	public WorkingMemoryObjectDetail() {
	}

	/**
	 * Returns the field name to value map of the object. The map is never
	 * null and is filled in place.
	 * @return Map field or getter name to String value
	 */
	public Map getFieldValuePairs() {
		// The live map is returned; callers fill it directly.
		return fieldValuePairs;
	}

	public String toString() {
		return fieldValuePairs.toString();
	}
}
