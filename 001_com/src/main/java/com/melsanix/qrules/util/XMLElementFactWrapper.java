package com.melsanix.qrules.util;

import com.melsanix.qrules.xml.XMLObject;

import org.w3c.dom.Element;

/**
 * A simple wrapper class to store XMLElement facts in this engine.
 *
 */
public class XMLElementFactWrapper{    
    /**
     * The fields are public and are set as given, with no null checks.
     */
    public Element element;
    public XMLObject xmlObject;
    /** the schema name of the wrapped element */
    public String schemaName;
    
    public XMLElementFactWrapper(Element element, XMLObject xmlObject, String schemaName){
	this.element = element;
	this.xmlObject = xmlObject;
	this.schemaName = schemaName;
    }
    
    
}
