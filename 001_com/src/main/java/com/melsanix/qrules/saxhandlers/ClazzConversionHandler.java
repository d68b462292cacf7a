package com.melsanix.qrules.saxhandlers;

import com.melsanix.commons.xmlconverter.AbstractSAXObjectConversionHandler;
import com.melsanix.qrules.aliases.Clazz;

import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Builds a Clazz from a class element. Each isassignableto child adds one supertype or interface
 * name.
 */
public class ClazzConversionHandler extends AbstractSAXObjectConversionHandler {

	private static String targetElementName = "class";
	private static String targetClassname = "com.melsanix.qrules.aliases.Clazz";
	private static String isassignabletoElementName = "isassignableto";
	

	public ClazzConversionHandler() {
		super(targetElementName, targetClassname);
	}

	/**
	 * creates a Clazz object e.g., <class name="Person" xmlelement="omr.peron" primitive="false" visible="true"/>
	 * 
	 * @param tagName the class element name
	 * @param xPath the xpath of the class element
	 * @param attributes the attributes of the class element
	 * @return Object - Class object
	 */
	public Object createObject(String tagName, List xPath, AttributeList attributes) {
		Clazz clazz = new Clazz();

		int count = attributes.getLength();
		for (int i = 0; i < count; i++) {
			String attName = attributes.getName(i);
			String attValue = attributes.getValue(i);
			// The name, xmlelement, primitive and visible attributes are compared
			// case-sensitively. xmlelement and primitive are read but deliberately dropped.
			if (attName.equals("name"))
				clazz.setName(attValue);
			else if (attName.equals("xmlelement") || attName.equals("primitive")) {
				//these attributes are ignored
			} else if (attName.equals("visible")) {
				// Boolean parsing treats any value other than "true" (ignoring case) as false, so
				// visible="yes" gives false.
				clazz.setVisible(new Boolean(attValue));
			}
		}

		return clazz;
	}

	/**
	 * handles the child elements of the clazz
	 * e.g., The super class or implement interfaces are elements of clazz
	 * the element is in the form <isassignableto name="com.melsanix.qrules.aliases.AliasSet"/>
	 * 
	 * @param tagName the class element name
	 * @param obj the Clazz object
	 * @param childElementName the child element name
	 * @param childXPath the xpath of the child element
	 * @param attributes the attributes of the child element
	 */
	public void handleChildElement(String tagName, Object obj, String childElementName, List childXPath, AttributeList attributes) {
		Clazz clazz = (Clazz) obj;

		// Only the name attribute is read. If name is missing, null is passed on to
		// addSuperClassesOrInterfaces.
		if (childElementName.equals(isassignabletoElementName)) {
			String className = attributes.getValue("name");
			clazz.addSuperClassesOrInterfaces(className);
		}
	}

}
