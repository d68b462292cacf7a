/*
 * Converts an EnumeratedData to and from an "enumdata" element. The value and the isReference flag
 * are attributes; when the data is a reference, its ClassAndMemberPair is written as a single
 * child element through the shared context, and on reading the first child that converts to such a
 * pair is attached. Instances are created through the context rather than directly, and a failed
 * creation makes reading return null.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.aliases.EnumeratedData;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.util.ClassAndMemberPair;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnumeratedDataConversionHandler extends AbstractConversionHandler {

	private static String targetClassname = EnumeratedData.class.getName();
	private static String targetElementName = "enumdata";

	public EnumeratedDataConversionHandler() {
		super(targetElementName, targetClassname);
	}

	/**
	 * Adds all the child elements for the Enumerated Data object
	 * 
	 * @param enumeratedData
	 *            the EnumeratedData object under conversion
	 * @param context
	 *            the current conversion context
	 * @param element
	 *            the current element
	 * 
	 */
	private void addChildElements(EnumeratedData enumeratedData,
			Object2ElementConversionContext context, Element element) {

		// Non-reference data writes no child, so getPair is only consulted for references.
		if (!enumeratedData.isReference()) {
			return;
		}

		Element childElem = context.convertObject(enumeratedData.getPair());
		element.appendChild(childElem);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Object2ElementConversionHandler#convertToElement
	 * (java.lang.Object,
	 * com.melsanix.qrules.convert.Object2ElementConversionContext)
	 */
	public Element convertToElement(Object object,
			Object2ElementConversionContext context) {

		EnumeratedData enumeratedData = (EnumeratedData) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(enumeratedData, context, elem);
		addChildElements(enumeratedData, context, elem);
		return elem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Element2ObjectConversionHandler#convertToObject
	 * (org.w3c.dom.Element,
	 * com.melsanix.qrules.convert.Element2ObjectConversionContext)
	 */
	public Object convertToObject(Element element,
			Element2ObjectConversionContext context) {

		// A null here means the context could not instantiate the class; attributes and children
		// are then not read.
		EnumeratedData enumeratedData = createNewObject(context);
		if (enumeratedData == null) {
			return enumeratedData;
		}

		handleAttributes(element, context, enumeratedData);
		enumerateChildren(element, context, enumeratedData);

		return enumeratedData;

	}

	private EnumeratedData createNewObject(
			Element2ObjectConversionContext context) {

		EnumeratedData obj = null;

		try {
			// InstantiationException is swallowed, leaving obj null as the failure signal.
			obj = (EnumeratedData) context.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
			// Should not happen
		}

		return obj;
	}

	// Enumerate through the children
	private void enumerateChildren(Element element,
			Element2ObjectConversionContext context,
			EnumeratedData enumeratedData) {

		// process children nodes
		if (!element.hasChildNodes()) {
			return;
		}

		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			// Non-element nodes such as whitespace text are skipped; elements are converted one by
			// one until one yields a ClassAndMemberPair.
			if (node instanceof Element) {
				Element childElem = (Element) node;
				Object obj = context.convertElement(childElem);
				if (obj instanceof ClassAndMemberPair) {
					enumeratedData.setPair((ClassAndMemberPair) obj);
					// Returning here leaves any later child elements unconverted, so only the
					// first pair is kept; the pair is attached whatever the isReference attribute
					// says.
					return;
				}
			}
		}
	}

	private void handleAttributes(Element element,
			Element2ObjectConversionContext context,
			EnumeratedData enumeratedData) {

		String isReference = element.getAttribute("isReference");

		// new Boolean(String) is true only for "true" in any letter case, so a missing attribute
		// reads as false.
		enumeratedData.setIsReference(new Boolean(isReference));

		String value = element.getAttribute("value");
		// A missing value attribute gives an empty string here, not null.
		enumeratedData.setValue(value);
	}

	/**
	 * Sets the attributes for the EnumeratedData
	 * 
	 * @param enumeratedData
	 *            the EnumeratedData
	 * @param context
	 *            the current conversion context
	 * @param element
	 *            the Attributes will be set on this element
	 * 
	 */
	private void setAttributes(EnumeratedData enumeratedData,
			Object2ElementConversionContext context, Element element) {

		String value = enumeratedData.getValue();
		setOneAttribute(element, "value", value);

		// The flag is written as the text of isReference(), for example "true", which
		// handleAttributes parses back.
		String isReference = String.valueOf(enumeratedData.isReference());
		setOneAttribute(element, "isReference", isReference);
	}

	private void setOneAttribute(Element element, String name, String value) {
		// Null becomes an empty attribute, so value is always present on the written element.
		if (value != null) {
			element.setAttribute(name, value);
		} else {
			element.setAttribute(name, "");
		}
	}

}
