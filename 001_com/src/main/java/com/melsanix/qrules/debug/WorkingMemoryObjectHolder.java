package com.melsanix.qrules.debug;

import java.io.Serializable;

/**
 * Class that represents one object in Working Memory. This can hold any kind
 * of data type (converted to String) or an array.
 */

public class WorkingMemoryObjectHolder implements Serializable {
	/**
	 * Stays 0 until setObjectId is called.
	 */
	private int objectId;
	private String objectValue;
	private String className;

	/**
	 * Returns name of the class of the object.
	 * @return String The class name of the object
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Returns the unique object ID of the object.
	 * @return int The unique object ID of the object
	 */
	public int getObjectId() {
		return objectId;
	}

	/**
	 * Returns the String representation of the object if its a single object,
	 * or the String representation of the array of objects.
	 * @return String String representation of object/array of objects.
	 */
	public String getObjectValue() {
		return objectValue;
	}

	/**
	 * Set the class name of the object itself.
	 * @param name Class name of the object
	 */
	public void setClassName(String name) {
		className = name;
	}

	/**
	 * Set the Object id that uniquely represents this object
	 * in ths working memory.
	 * @param id Unique Object id
	 */
	public void setObjectId(int id) {
		objectId = id;
	}

	/**
	 * Set the String representation of the object... if it is an array,
	 * this should be String presentation of the array of objects.
	 * @param value String representation of the object/array of objects.
	 */
	public void setObjectValue(String value) {
		objectValue = value;
	}

	/**
	 * Returns the string representation of objects in working memory.This
	 * method returns a string which is the last part of the class name plus the
	 * Object id
	 */
	public String toString() {
		String className = this.className;
		// className must be set first, because a null name throws NullPointerException. For
		// example, "a.b.Order" with id 7 gives "Order(7)". A name without a dot is kept whole,
		// because lastIndexOf returns -1 and substring then starts at 0.
		String simpleClassName = className.substring(className.lastIndexOf('.') + 1, className.length());
		return simpleClassName + "(" + this.objectId + ")";
	}
}
