/*
 * Converts an EndFlowAction to and from an empty "end-fa" element; no state is carried in either
 * direction.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.EndFlowAction;

import org.w3c.dom.Element;

public class EndFlowActionConversionHandler extends AbstractConversionHandler {

	private static String targetClassname = EndFlowAction.class.getName();

	private static String targetElementName = "end-fa";

	public EndFlowActionConversionHandler() {
		super(targetElementName, targetClassname);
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

		// The passed object is never read, so the element has no attributes or children and every
		// EndFlowAction is written the same way.
		Element elem = context.createElement(targetElementName);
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

		// The element's attributes and children are ignored; each call returns a fresh
		// EndFlowAction built by its no-argument constructor.
		EndFlowAction endFlowAction = new EndFlowAction();
		return endFlowAction;

	}

}
