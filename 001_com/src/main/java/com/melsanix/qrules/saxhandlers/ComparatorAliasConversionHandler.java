package com.melsanix.qrules.saxhandlers;

import com.melsanix.commons.xmlconverter.AbstractSAXObjectConversionHandler;
import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.util.LocaleManager;

import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Builds a ComparatorAlias. An optional namealias attribute is stored under the default locale,
 * and locale children add names for further locales.
 */
public class ComparatorAliasConversionHandler extends
		AbstractSAXObjectConversionHandler {

	public ComparatorAliasConversionHandler() {
		super("comparatoralias", "com.melsanix.qrules.aliases.ComparatorAlias");
	}
   
	/**
	 * creates a ComparatorAlias object 
	 * For the comparator element e.g.,
	 * <comparatoralias name="java.lang.Object" namealias="Object" shortform="Array" shortformalias="Is"/>
	 * <comparatoralias name="java.lang.Object" shortform="Array" shortformalias="Is"/>
	 * 
	 * @param tagName String - comparatoralias
	 * @param xPath The xpath for the comparatoralias element
	 * @param attributes The attributes for comparatoralias
	 * @return Object - ComparatorAlias object
	 */
	public Object createObject(String tagName, List xPath, AttributeList attributes) {
		ComparatorAlias retVal = new ComparatorAlias();

		String name = attributes.getValue("name");
		String namealias = attributes.getValue("namealias");
		String shortform = attributes.getValue("shortform");
		String shortformalias = attributes.getValue("shortformalias");

		retVal.setComparatorName(name);
		// An empty or missing namealias adds no default-locale entry. A locale child can still
		// supply one later.
		if(namealias != null && namealias.length() > 0)
			retVal.setComparatorAliasName(namealias, LocaleManager.DEFAULT_LOCALE.toString());
		
		// shortform and shortformalias are set even when they are null.
		retVal.setComparatorShortForm(shortform);
		retVal.setComparatorShortFormAlias(shortformalias);

		return retVal;
	}

	/**
	 * handles the child elements of the comparatoralias
	 * e.g.,  The locale is child element of the comparatoralias like <locale id="en_US2" localealias="Date Locale"/>
	 * 
	 * @param tagName the comparatoralias element name
	 * @param obj the ComparatorAlias object
	 * @param childElementName the child element name
	 * @param childXPath the xpath of the child element
	 * @param attributes the attributes of the child element
	 */
	public void handleChildElement(String tagName, Object obj, String childElementName,
			List childXPath, AttributeList attributes) {
		ComparatorAlias compAlias = (ComparatorAlias) obj;

		// A locale child whose id equals the default locale overwrites any namealias set in
		// createObject, if setComparatorAliasName replaces by key.
		if(childElementName.equals("locale")){
			String localeCode = attributes.getValue("id");
			String localeAlias = attributes.getValue("localealias");
			compAlias.setComparatorAliasName(localeAlias, localeCode);
			
		}
	}

}
