/*
 * Converts I18NString values to and from an element whose name is chosen per instance. This lets
 * one class serve the name and comment children of flows and local variables. The text travels in
 * the value attribute.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.I18NString;

import org.w3c.dom.Element;

public class I18NStringConversionHandler extends AbstractConversionHandler {
    private static String targetClassName = "com.melsanix.qrules.rom.I18NString";

    /**
     * Kept on the instance, alongside what the base class receives, because convertToElement needs
     * the element name this instance was built for.
     */
    private String targetElementName;
    
    public I18NStringConversionHandler(String targetElementName) {
        super(targetElementName, targetClassName);
        this.targetElementName = targetElementName;
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        
        Element elem = context.createElement(targetElementName);
        
        I18NString string = (I18NString)object;
        
        // Only value is written. The reader also looks up a luid attribute and stores what it gets
        // on the string.
        DOMHelper.setAttribute(elem, "value", string.getValue());

        return elem;
    }


    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        I18NString string = new I18NString();
        String value = DOMHelper.getStringAttribute(element, "value");
        string.setValue(value);
        String luid = DOMHelper.getStringAttribute(element, "luid");
        string.setLuid(luid);
        return string;
    }

}
