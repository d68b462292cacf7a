package com.melsanix.qrules.convert;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the conversion handlers.
 */
public class ConversionUtil {

	/**
	 * Returns the first child of the element that is an element, or null when
	 * it has none.
	 */
	public static Element getFirstChildElement(Element element) {
		// Text, comment and whitespace nodes ahead of the first element are skipped.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * Returns the trimmed value of the first child of the element, or null
	 * when the element has no child or its first child has no value (as an
	 * element child).
	 */
	public static String getElementValue(Element element) {
		// Only the first child is read, so text broken by a comment is cut at it, and
		// whitespace-only text gives an empty string rather than null.
		Node firstChild = element.getFirstChild();
		if (firstChild == null) {
			return null;
		}
		String value = firstChild.getNodeValue();
		return (value == null) ? null : value.trim();
	}
}
