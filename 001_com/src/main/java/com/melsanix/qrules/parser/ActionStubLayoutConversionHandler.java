/*
 * Converts an ActionStubLayout to and from an "actionstub-layout" element holding a stub-id
 * reference and a column width. Writing turns a null stub id into an empty string and writes the
 * width as decimal digits. Reading falls back to a width of 150 when the attribute is missing or
 * empty.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ActionStubLayout;

import org.w3c.dom.Element;

public class ActionStubLayoutConversionHandler extends AbstractConversionHandler {
        private static final String targetElementName = "actionstub-layout";
        private static final String targetClassName = "com.melsanix.qrules.rom.ActionStubLayout";
        
	public ActionStubLayoutConversionHandler() {
		super(targetElementName, targetClassName);
	}
        
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		ActionStubLayout asLayout = (ActionStubLayout)object;
		Element elem = context.createElement(targetElementName);

                String strAttr = asLayout.getActionStubId();
                // A null id is written as "" so the stub-id attribute is always present.
                if (strAttr == null) { strAttr = ""; }
                
                elem.setAttribute("stub-id", strAttr);
                elem.setAttribute("width", String.valueOf(asLayout.getWidth()));
		return elem;
	}

	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		ActionStubLayout asLayout = new ActionStubLayout();

                String strAttr = element.getAttribute("stub-id");
                if (strAttr == null) { strAttr = ""; }
                asLayout.setActionStubId(strAttr);
                
                strAttr = element.getAttribute("width");
                // Example: width="" or no width attribute gives 150; width="wide" throws
                // NumberFormatException below, the message is printed, and setWidth is never
                // called, so the layout keeps whatever width it was constructed with.
                if (strAttr == null || strAttr.length() == 0) { strAttr = "150"; }
                try {
                    asLayout.setWidth(Integer.parseInt(strAttr));
                } catch (NumberFormatException ex) {
                    System.out.println("ERROR1:ASLCH.convertToObject(): Invalid width: " + strAttr);
                }
		return asLayout;
	}
}
