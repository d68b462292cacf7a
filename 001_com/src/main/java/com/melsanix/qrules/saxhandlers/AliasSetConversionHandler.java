package com.melsanix.qrules.saxhandlers;

import com.melsanix.commons.xmlconverter.AbstractSAXObjectConversionHandler;
import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.aliases.Clazz;
import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.aliases.DataType;

import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Builds an AliasSet from an aliasSet element and collects its class, alias, datatype and
 * comparatoralias children.
 */
public class AliasSetConversionHandler extends AbstractSAXObjectConversionHandler {
	public AliasSetConversionHandler() {
		super("aliasSet", "com.melsanix.qrules.aliases.AliasSet");
	}

	/**
	 * creates the AliasSet Object from the attributes name, guid, projectname
	 * and languagecode of the aliasSet element
	 * 
	 * @param xmlElement String - the xml element name
	 * @param path List - xPath to this element
	 * @param attributes AttributeList - attributes for the aliasSet
	 */
	public Object createObject(String xmlElement, List path, AttributeList attributes) {
		AliasSet retVal = new AliasSet();
		int count = attributes.getLength();
		// Attributes are matched by exact name. Unknown attributes are skipped, and a missing one
		// leaves that field unset on the new AliasSet.
		for (int i = 0; i < count; i++) {
			String attName = attributes.getName(i);
			String attValue = attributes.getValue(i);

			if (attName.equals("name"))
				retVal.setName(attValue);
			else if (attName.equals("guid"))
				retVal.setGUID(attValue);
			else if (attName.equals("projectname"))
				retVal.setProjectName(attValue);
			else if (attName.equals("languagecode"))
				retVal.setLanguageCode(attValue);
		}
		return retVal;
	}

	/**
	 * adds the child elements classes or aliases or datatype or comparatoralias.
	 * 
	 * @param tagName          String parent element name - aliasSet
	 * @param obj              Object parent object - That object corresponding to
	 *                         aliasset
	 * @param childElementName String childelement - class or alias or datatype or
	 *                         comparatoralias element name
	 * @param childObj         Object childobj - corresponding object created from the
	 *                         childxml when a element is reached
	 * @param childXPath       corresponding xpath notation for the child element
	 */
	public void processChildObject(String tagName, Object obj, String childElementName, Object childObj, List childXPath) {
		AliasSet aSet = (AliasSet) obj;
		// Each child element name is cast to a fixed type. The child handler registered for that
		// tag has to produce the matching object, or the cast throws ClassCastException. Any other
		// child name is ignored.
		if (childElementName.equals("class")) {
			Clazz clazz = (Clazz) childObj;
			aSet.addClass(clazz);
		} else if (childElementName.equals("alias")) {
			Alias alias = (Alias) childObj;
			aSet.addAlias(alias);
		} else if (childElementName.equals("datatype")) {
			DataType dataType = (DataType) childObj;
			aSet.addDataType(dataType);
		} else if (childElementName.equals("comparatoralias")) {
			ComparatorAlias compAlias = (ComparatorAlias) childObj;
			aSet.addComparatorAlias(compAlias);
		}
	}
}
