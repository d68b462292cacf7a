/*
 * Turns an enumdata element into an EnumeratedData holding its value and reference flag, and
 * attaches the ClassAndMemberPair built for a nested member element.
 */
package com.melsanix.qrules.saxhandlers;

import com.melsanix.commons.xmlconverter.AbstractSAXObjectConversionHandler;
import com.melsanix.qrules.aliases.EnumeratedData;
import com.melsanix.qrules.util.ClassAndMemberPair;

import java.util.List;

import org.xml.sax.AttributeList;

public class EnumeratedDataConversionHandler extends AbstractSAXObjectConversionHandler {

	public EnumeratedDataConversionHandler() {
		super("enumdata", "com.melsanix.qrules.aliases.EnumeratedData");
	}
    /**
     * <enumData isReference="true" value="Stockholders Equity">
     *       <member classname="oracle.apps.pa.structures.Contract" datatype="FinancialReport"
     *      areturntype="Object" varname="contract" membername="getBalanceSheet"/>
     * </enumData>
     * 
     */
	public Object createObject(String tagName, List xPath, AttributeList attributes) {
		EnumeratedData retVal = new EnumeratedData();

		String isReference = attributes.getValue("isReference");
		String value = attributes.getValue("value");
		// The flag is true only for the exact text true; a missing attribute or any other text,
		// such as TRUE, gives false.
		retVal.setIsReference(isReference != null ? isReference.equals("true") : false);
		retVal.setValue(value);

		return retVal;
	}

	public void processChildObject(String tagName, Object obj, String childElementName,
			Object childObj, List childXPath) {
        EnumeratedData enumData = (EnumeratedData)obj;
        // Only member children are handled, and their object is cast to ClassAndMemberPair before
        // being passed to setPair; other child names are ignored.
        if(childElementName.equals("member")){
            enumData.setPair((ClassAndMemberPair)childObj);
        }
	}

}
