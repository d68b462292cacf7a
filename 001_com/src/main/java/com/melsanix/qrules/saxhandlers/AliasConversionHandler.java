package com.melsanix.qrules.saxhandlers;

import com.melsanix.commons.xmlconverter.AbstractSAXObjectConversionHandler;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.util.ClassAndMemberPair;

import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Builds an Alias from an alias element. Locale names come in through handleChildElement, and the
 * member pair comes in through processChildObject once the child object has been built.
 */
public class AliasConversionHandler extends AbstractSAXObjectConversionHandler {

	public AliasConversionHandler() {
		super("alias", "com.melsanix.qrules.aliases.Alias");
	}

	/**
	 * creates a Alias object For the alias element e.g., <alias status="1"
	 * visible="true"> <locale id="en_US" localealias="dsdds" /> <member
	 * classname="File" membername="getName" returntype="String" /> </alias>
	 * 
	 * @param tagName String - alias
	 * @param xPath The xpath for the alias element
	 * @param attributes The attributes for alias
	 * @return Object - Alias object
	 */
	public Object createObject(String tagName, List xPath, AttributeList attributes) {
		Alias retVal = new Alias();

		String status = attributes.getValue("status");
		String visible = attributes.getValue("visible");

		retVal.setStatus(status);
		// Only the exact string "true" sets visible. If the visible attribute is absent, equals is
		// called on null and throws.
		retVal.setVisible((visible.equals("true") ? true : false));

		return retVal;
	}

	/**
	 * handles the child elements of the alias e.g., The locale is child element
	 * of the alias like <locale id="en_US2" localealias="Date Locale"/>
	 * 
	 * @param tagName the alias element name
	 * @param object the Alias object
	 * @param childTagName the child element name
	 * @param childXPath the xpath of the child element
	 * @param attributes the attributes of the child element
	 */
	public void handleChildElement(String tagName, Object object, String childTagName,
			List childXPath, AttributeList attributes) {
		Alias alias = (Alias) object;

		// Each locale child adds one alias name keyed by its id. Other child tags are ignored
		// here.
		if (childTagName.equals("locale")) {
			String localeCode = attributes.getValue("id");
			String localeAlias = attributes.getValue("localealias");
			alias.setAliasName(localeAlias, localeCode);

		}
	}

	/**
	 * This is called after the child objects are created. The Member Object
	 * is added to the alias object.
	 * 
	 * @param tagName the alias element name
	 * @param object the Alias object
	 * @param childTagName the child element name
	 * @param childObject the object created for the child element
	 * @param childXPath the xpath of the child element
	 */
	public void processChildObject(String tagName, Object object, String childTagName,
			Object childObject, List childXPath) {
		Alias alias = (Alias) object;
		// If there is more than one member child, each call to setPair replaces the previous pair,
		// so the last one wins.
		if (childTagName.equals("member")) {
			ClassAndMemberPair cmp = (ClassAndMemberPair) childObject;
			alias.setPair(cmp);
		}

	}

}
