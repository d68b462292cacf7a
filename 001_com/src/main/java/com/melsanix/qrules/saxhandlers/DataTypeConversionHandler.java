/*
 * Builds a DataType from a datatype element: createObject reads its name and basetype attributes,
 * and processChildObject adds the EnumeratedData produced for each enumdata child.
 */
package com.melsanix.qrules.saxhandlers;

import com.melsanix.commons.xmlconverter.AbstractSAXObjectConversionHandler;
import com.melsanix.qrules.aliases.DataType;
import com.melsanix.qrules.aliases.EnumeratedData;

import java.util.List;

import org.xml.sax.AttributeList;

/**
 * <datatype name="Currency" basetype="java.lang.Double">
 *      <enumdata value="1.0">
 *          <member classname="java.lang.Double" membername="toString" returntype="String"/>
 *      </enumdata>
 * </datatype>
 * 
 */
public class DataTypeConversionHandler extends AbstractSAXObjectConversionHandler{

    public DataTypeConversionHandler() {
        super("datatype", "com.melsanix.qrules.aliases.DataType");
    }
    
    /**
     * Missing attributes come back from AttributeList.getValue as null and are passed to the
     * setters unchanged.
     */
    public Object createObject(String tagName, List xPath, AttributeList attributes) {
        DataType retVal = new DataType();
        String name = attributes.getValue("name");
        String baseType = attributes.getValue("basetype");
        retVal.setDataTypeName(name);
        retVal.setBaseType(baseType);
        return retVal;
    }
    
    /**
     * Child elements other than enumdata are ignored; for enumdata the child object must be an
     * EnumeratedData or the cast fails.
     */
    public void processChildObject(String tagName, Object obj, String childElementName, Object childObj, List childXPath) {
        DataType dataType = (DataType)obj;
        if(childElementName.equals("enumdata")){
            EnumeratedData enumData = (EnumeratedData)childObj;
            dataType.addData(enumData);
        }
    }
    
    
    
}
