/*
 * Builds a ClassAndMemberPair from a member element and its method-param children. createObject
 * copies the class, member, variable and return-type attributes and the field, static and datatype
 * settings; handleChildElement then appends one parameter type per method-param child, so
 * parameters are recorded in the order their elements are reported.
 */
package com.melsanix.qrules.saxhandlers;

import com.melsanix.commons.xmlconverter.AbstractSAXObjectConversionHandler;
import com.melsanix.qrules.util.ClassAndMemberPair;

import java.util.List;

import org.xml.sax.AttributeList;

public class MemberConversionHandler extends AbstractSAXObjectConversionHandler {

    public MemberConversionHandler() {
        super("member", "com.melsanix.qrules.util.ClassAndMemberPair");
    }
    
    /**
     * <member classname="java.lang.Double" membername="toString" returntype="String"/>
     * <member datatype="Currency" membername="parseDouble" classname="java.lang.Double"/>
     * 
     * <member  varname="parl" classname="pa.structures.Timecard" membername="setExceptionType"/>
     */
    public Object createObject(String tagName, List xPath, AttributeList attributes) {
        ClassAndMemberPair retVal = new ClassAndMemberPair();
        String className = attributes.getValue("classname");
        String memberName = attributes.getValue("membername");
        String varName = attributes.getValue("varname");
        String returnType = attributes.getValue("returntype");
        retVal.setClassName(className);
        // Variable and member names are set only when non-empty, whereas class name and return
        // type are set even when null.
        if(varName != null && varName.length() > 0)
            retVal.setVarName(varName);
        if(memberName != null && memberName.length() > 0)
            retVal.setMemberName(memberName);
        retVal.setReturnType(returnType);
        
        String isField = attributes.getValue("isField");
        String isStatic = attributes.getValue("isStatic");
        String datatype = attributes.getValue("datatype");
        // isField and isStatic are true only for the exact text true, and a missing attribute
        // gives false.
        retVal.setField(isField != null ? isField.equals("true") : false);
        retVal.setStatic(isStatic != null ? isStatic.equals("true") : false);
        if(datatype != null && datatype.length() > 0)
        	retVal.setDataTypeForReturnValue(datatype);
        
        return retVal;
    }

    /**
     * handles the method-param child elements: the param type is added to the member
     * and the optional datatype is set for that param.
     */
    public void handleChildElement(String tagName, Object obj, String childElementName,
            List childXPath, AttributeList attributes) {
        ClassAndMemberPair cmp = (ClassAndMemberPair)obj;
        if(childElementName.equals("method-param")) {
            String type = attributes.getValue("type");
            String datatype = attributes.getValue("datatype");
            cmp.addParam(type);
            if(datatype != null && datatype.length() > 0) {
            	// The datatype applies to the parameter just added, so its index is the new count
            	// minus one: the first method-param gives count 1 and index 0. This relies on
            	// addParam running first.
            	int paramIndex = cmp.getParamCount() - 1;
            	cmp.setDataTypeForParam(datatype, paramIndex);
            }
        }
    }
    
    

}
