/*
 * Static helpers that make the conversion handlers read and write DOM attributes the same way: on
 * reading, an absent or empty attribute becomes null or a caller-chosen default, and on writing, a
 * null value is stored as an empty string.
 */
package com.melsanix.qrules.parser;

import org.w3c.dom.Element;

public class DOMHelper {
	private DOMHelper() {
		/* Hide the default constructor */
	}

	public static int getIntAttribute(Element element, String attributeName,
			int defaultValue) {
		String attrValue = element.getAttribute(attributeName);
		int retVal = defaultValue;
		try {
			if (attrValue != null && attrValue.length() > 0) {
				// Text that is not a whole int, such as "12a", throws here and leaves retVal at
				// defaultValue.
				retVal = Integer.parseInt(attrValue);
			}
		} catch (java.lang.NumberFormatException e) {
			// Just return default. Don't care
		}
		return retVal;
	}

	public static String getStringAttribute(Element element, String attributeName) {
		String attrValue = element.getAttribute(attributeName);
		if (attrValue != null && attrValue.length() > 0) {
			return attrValue;
		} else {
			return null;
		}
	}

	public static void setAttribute(Element element, String attributeName,
			String attributeValue) {
		if (attributeValue == null) {
			attributeValue = "";
		}

		element.setAttribute(attributeName, attributeValue);
	}
}
