package com.melsanix.qrules.network1;

import com.melsanix.qrules.util.DateUtil;

import java.util.Date;

/**
 * Pairs a data object with an integer type code. adjustObject coerces the data in place to the
 * class the code names, falling back to a zero value when conversion fails. The accessors read
 * numbers, booleans and strings from whatever data is held. TRUE_VALUE and FALSE_VALUE are shared
 * constants with type code 3.
 */
public class Value {

	public static final Value
		TRUE_VALUE = new Value(Boolean.TRUE, 3),
		FALSE_VALUE = new Value(Boolean.FALSE, 3);

	public Object fData;

	public int fType;

	public Value(Object data, int type) {
		fData = data;
		fType = type;
	}

	/**
	 * Data already of the target class is left alone; e.g. under SHORT_TYPE an Integer 300 becomes
	 * Short 300 and the string "abc" becomes Short 0.
	 */
	public void adjustObject() {
		switch (fType) {

		case BvValueTypes.SHORT_TYPE: // short
			if (!(fData instanceof Short)) {
				if (fData instanceof Number) {
					fData = new Short(((Number) fData).shortValue());
				} else if (fData instanceof String) {
					try {
						fData = new Short((String) fData);
					} catch (Exception e) {
						fData = new Short((short) 0);
					}
				} else {
					fData = new Short((short) 0);
				}
			}
			break;

		// Narrowing wraps: Integer 300 gives byte 44, while the string "300" fails to parse and
		// gives 0.
		case BvValueTypes.BYTE_TYPE: // byte
			if (!(fData instanceof Byte)) {
				if (fData instanceof Number) {
					fData = new Byte(((Number) fData).byteValue());
				} else if (fData instanceof String) {
					try {
						fData = new Byte((String) fData);
					} catch (Exception e) {
						fData = new Byte((byte) 0);
					}
				} else {
					fData = new Byte((byte) 0);
				}
			}
			break;

		case BvValueTypes.INT_TYPE: // integer
			if (!(fData instanceof Integer)) {
				if (fData instanceof Number) {
					fData = new Integer(((Number) fData).intValue());
				} else if (fData instanceof String) {
					try {
						fData = new Integer((String) fData);
					} catch (Exception e) {
						fData = new Integer(0);
					}
				} else {
					fData = new Integer(0);
				}
			}
			break;

		// Non-zero numbers become TRUE and strings are TRUE only for "true" in any case; other
		// data, including null, is left unchanged.
		case BvValueTypes.BOOLEAN_TYPE: // boolean
			if (!(fData instanceof Boolean)) {
				if (fData instanceof Number) {
					fData = ((Number) fData).intValue() != 0 ? Boolean.TRUE
							: Boolean.FALSE;
				} else if (fData instanceof String) {
					if (((String) fData).equalsIgnoreCase("true")) {
						fData = Boolean.TRUE;
					} else {
						fData = Boolean.FALSE;
					}
				}
			}
			break;

		case BvValueTypes.LONG_TYPE: // long
			if (!(fData instanceof Long)) {
				if (fData instanceof Number) {
					fData = new Long(((Number) fData).longValue());
				} else if (fData instanceof String) {
					// A trailing l or L is dropped, so "42L" gives 42; the letter is looked for
					// anywhere but only the last character is cut, so "4l2" fails and gives 0.
					try {
						boolean
							lAbsent =
								((String) fData).indexOf('l') == -1
									&& ((String) fData).indexOf('L') == -1;
						String longString = (String) fData;
						if (!lAbsent) {
							longString =
								longString.substring(0, longString.length() - 1);
						}
						fData = new Long(longString);
					} catch (Exception e) {
						fData = new Long(0);
					}
				} else {
					fData = new Long(0);
				}
			}
			break;

		case BvValueTypes.FLOAT_TYPE: // float
			if (!(fData instanceof Float)) {
				if (fData instanceof Number) {
					fData = new Float(((Number) fData).floatValue());
				} else if (fData instanceof String) {
					try {
						fData = new Float((String) fData);
					} catch (Exception e) {
						fData = new Float(0);
					}
				} else {
					fData = new Float(0);
				}
			}
			break;

		case BvValueTypes.DOUBLE_TYPE: // double
			if (!(fData instanceof Double)) {
				if (fData instanceof Number) {
					fData = new Double(((Number) fData).doubleValue());
				} else if (fData instanceof String) {
					try {
						fData = new Double((String) fData);
					} catch (Exception e) {
						fData = new Double(0);
					}
				} else {
					fData = new Double(0);
				}
			}
			break;

		// null stays null here and for CHAR_TYPE; an empty string becomes char 0.
		case BvValueTypes.STRING_TYPE: // string
			if (!(fData instanceof String)) {
				if (fData != null) {
					fData = fData.toString();
				}
			}
			break;

		case BvValueTypes.CHAR_TYPE: // char
			if (!(fData instanceof Character)) {
				if (fData != null) {
					String tempStr = fData.toString();
					if (tempStr.length() > 0) {
						fData = new Character(tempStr.charAt(0));
					} else {
						fData = new Character((char) 0);
					}
				}
			}
			break;

		// Numbers are read as milliseconds; a string DateUtil cannot convert is printed as a stack
		// trace and stays a String, then control falls through to default, which returns.
		case BvValueTypes.DATE_TYPE: // date
			if (!(fData instanceof java.util.Date)) {
				if (fData instanceof Number) {
					fData = new java.util.Date(((Number) fData).longValue());
				} else if (fData instanceof String) {
					try {
						fData = DateUtil.convertToDate((String) fData);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		default:
			return;
		}
	}

	/**
	 * Boolean-typed data is read directly with null as false; otherwise only numeric data counts,
	 * non-zero as true, so a Boolean under another code gives false.
	 */
	public final boolean booleanValue() {
		boolean retVal = false;
		if (fType == BvValueTypes.BOOLEAN_TYPE) {
			if (fData != null) {
				retVal = ((Boolean) fData).booleanValue();
			}
		} else if (fData instanceof Number) {
			retVal = ((Number) fData).intValue() != 0;
		}
		return retVal;
	}

	/**
	 * Booleans give 1 or 0 and any other non-number gives 0.
	 */
	public final double doubleValue() {
		double d = 0;
		if (fData instanceof Number) {
			d = ((Number) fData).doubleValue();
		} else if (fData instanceof Boolean) {
			d = ((Boolean) fData).booleanValue() ? 1 : 0;
		}
		return d;
	}

	public final Object getData() {
		return fData;
	}

	public final int getType() {
		return fType;
	}

	public final int intValue() {
		int i = 0;
		if (fData instanceof Number) {
			i = ((Number) fData).intValue();
		} else if (fData instanceof Boolean) {
			i = ((Boolean) fData).booleanValue() ? 1 : 0;
		}
		return i;
	}

	public final boolean isNumeric() {
		return fData instanceof Number;
	}

	/**
	 * Only STRING_TYPE returns its data, which may be null; other codes give the empty string.
	 */
	public final String stringValue() {
		if (fType == BvValueTypes.STRING_TYPE) {
			return (String) fData;
		}

		return "";
	}

	public String toString() {
		String retVal = "Value[null]";
		if (fData != null) {
			retVal = fData.toString();
		}
		return retVal;
	}
}
