/*
 * Wraps an XML element as a rete fact, keeping its XMLObject and schema name beside it. The
 * element goes to the superclass and is also kept here, and toString gives only the fact type.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.xml.XMLObject;

import org.w3c.dom.Element;

/**
 * An XML fact that holds the XMLObject and other parameters
 */
public class BvXMLReteFact extends BvReteFact{

    public XMLObject xmlObject;
    public String schemaName;
    public org.w3c.dom.Element element;

    public BvXMLReteFact(XMLObject xmlObject,Element element,String factType,String schemaName,int factId) {

        super(element, factType, factId);

        this.xmlObject = xmlObject;
        this.element = element;
        this.schemaName = schemaName;
    }

    public String toString(){
        return factType;
    }
}
