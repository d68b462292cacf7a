/*
 * Per-instance store of typed values under string keys, all kept in one HashMap. Every put, get
 * and remove method prefixes the caller's key with its type's tag before touching the map. One key
 * can therefore hold a separate value of each type, and reading a key through another type's
 * getter returns null instead of failing a cast. Getters return null when nothing is stored, and
 * removers return the value they took out, or null. A null key concatenates as the text null and
 * so shares its slot with the key "null".
 */
package utils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ValuesUtil implements java.io.Serializable {

	/**
	 * Type tags; each ends in a dot and none is a prefix of another, so tagged keys of different
	 * types never collide.
	 */
	private static final String BOOLEAN_ID = "BOOLEAN.";
	private static final String BYTE_ID = "BYTE.";
	private static final String DATE_ID = "DATE.";
	private static final String DOUBLE_ID = "DOUBLE.";
	private static final String FLOAT_ID = "FLOAT.";
	private static final String INT_ID = "INT.";
	private static final String LONG_ID = "LONG.";
	private static final String SHORT_ID = "SHORT.";
	private static final String STRING_ID = "STRING.";

	//stored values, keyed by the type ID prefixed to the caller's key
	private Map primitives = new HashMap(21);
	
	/**
	 * Removes the values of every type at once.
	 */
	public void clearPrimitiveValues() {
		primitives.clear();
	}

	public Boolean getBooleanValue (String key) {
		// Returns null when no boolean is stored under key, so callers that unbox the result must
		// check it first.
		Boolean wrapValue = (Boolean) primitives.get(BOOLEAN_ID+key);
		return wrapValue;
	}
	
	public Byte getByteValue (String key) {
		Byte wrapValue = (Byte) primitives.get(BYTE_ID+key);
		return wrapValue;
	}
	
	public Date getDateValue (String key) {
		// Date and String values are stored as given, without wrapping.
		return (Date) primitives.get(DATE_ID+key);
	}
	
	public Double getDoubleValue (String key) {
		Double wrapValue = (Double) primitives.get(DOUBLE_ID+key);
		return wrapValue;	
	}
	
	public Float getFloatValue (String key) {
		Float wrapValue = (Float) primitives.get(FLOAT_ID+key);
		return wrapValue;
	}
	
	public Integer getIntValue (String key) {
		Integer wrapValue = (Integer) primitives.get(INT_ID+key);
		return  wrapValue;
	}
	
	public Long getLongValue (String key) {
		Long wrapValue = (Long) primitives.get(LONG_ID+key);
		return wrapValue;
	}	

	public Short getShortValue (String key) {
		Short wrapValue = (Short) primitives.get(SHORT_ID+key);
		return wrapValue;
	}
	
	public String getStringValue (String key) {
		return (String)primitives.get(STRING_ID+key);
	}

	public void putBooleanValue (String key, boolean value) {
		// Wraps the primitive and replaces any boolean already stored under key; values of other
		// types under the same key are untouched.
		Boolean wrapValue = new Boolean(value);
		primitives.put(BOOLEAN_ID+key,wrapValue);
	}
	
	public void putByteValue (String key, byte value) {
		Byte wrapValue = new Byte(value);
		primitives.put(BYTE_ID+key,wrapValue);
	}
	
	public void putDateValue (String key, Date value) {
		primitives.put(DATE_ID+key,value);
	}
	
	public void putDoubleValue (String key, double value) {
		Double wrapValue = new Double(value);
		primitives.put(DOUBLE_ID+key,wrapValue);
	}	
	
	public void putFloatValue (String key, float value) {
		Float wrapValue = new Float(value);
		primitives.put(FLOAT_ID+key,wrapValue);
	}	
	
	public void putIntValue (String key,int value) {
		Integer wrapValue = new Integer(value);
		primitives.put(INT_ID+key,wrapValue);
	}	
	
	public void putLongValue (String key, long value) {
		Long wrapValue = new Long(value);
		primitives.put(LONG_ID+key, wrapValue);
	}	
	
	public void putShortValue (String key,short value) {
		Short wrapValue = new Short(value);
		primitives.put(SHORT_ID+key,wrapValue);
	}	
	
	public void putStringValue(String key,String value) {
		// A null value is stored as an entry, yet getStringValue then returns null exactly as it
		// does for a missing key.
		primitives.put(STRING_ID+key,value);
	}

	public Boolean removeBooleanValue (String key) {
		// Returns the removed value, or null when none was stored under key.
		Boolean wrapValue = (Boolean) primitives.remove(BOOLEAN_ID+key);
		return wrapValue;
	}
	
	public Byte removeByteValue (String key) {
		Byte wrapValue = (Byte) primitives.remove(BYTE_ID+key);
		return wrapValue;
	}
	
	public Date removeDateValue (String key) {
		return (Date) primitives.remove(DATE_ID+key);
	}
	
	public Double removeDoubleValue (String key) {
		Double wrapValue = (Double) primitives.remove(DOUBLE_ID+key);
		return wrapValue;
	}

	public Float removeFloatValue (String key) {
		Float wrapValue = (Float) primitives.remove(FLOAT_ID+key);
		return wrapValue;
	}
	
	public Integer removeIntValue (String key) {
		Integer wrapValue = (Integer) primitives.remove(INT_ID+key);
		return wrapValue;
	}
	
	public Long removeLongValue (String key) {
		Long wrapValue = (Long) primitives.remove(LONG_ID+key);
		return wrapValue;
	}
	
	public Short removeShortValue (String key) {
		Short wrapValue = (Short) primitives.remove(SHORT_ID+key);
		return wrapValue;
	}
	
	public String removeStringValue (String key) {
		return (String)primitives.remove(STRING_ID+key);
	}
}
