/*
 * Converts an EntityRef to and from an "entityref" element that carries name, type and guid as
 * attributes through DOMHelper and has no child elements.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.EntityRef;

import org.w3c.dom.Element;

public class EntityRefConversionHandler extends AbstractConversionHandler {

	private static String targetClassName = EntityRef.class.getName(); 
	private static String targetElementName = "entityref";

	
	public EntityRefConversionHandler() {
		super(targetElementName, targetClassName);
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

		Element elem = context.createElement(targetElementName);
		EntityRef entityRef = (EntityRef) object;
		
		// DOMHelper writes a null value as an empty attribute, so all three attributes are always
		// present on the element.
		DOMHelper.setAttribute(elem, "name", entityRef.getName());
		DOMHelper.setAttribute(elem, "type", entityRef.getType());
		DOMHelper.setAttribute(elem, "guid", entityRef.getGuid());
		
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

		EntityRef retVal = new EntityRef();
		// Reading turns an empty attribute back into null, so a null field round-trips as null,
		// and a field that held an empty string also comes back as null.
		retVal.setGuid(DOMHelper.getStringAttribute(element, "guid"));
		retVal.setName(DOMHelper.getStringAttribute(element, "name"));
		retVal.setType(DOMHelper.getStringAttribute(element, "type"));
		
		return retVal;
	}

}
