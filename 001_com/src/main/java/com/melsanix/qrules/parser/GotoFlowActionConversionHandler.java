/*
 * Converts a GotoFlowAction to a goto-fa element and back. The only content is the target step
 * number, carried in the stepnumber attribute.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.GotoFlowAction;

import org.w3c.dom.Element;

public class GotoFlowActionConversionHandler extends
        AbstractConversionHandler {
    
    private static String targetElementName = "goto-fa";

    private static String targetClassname = "com.melsanix.qrules.rom.GotoFlowAction";

    public GotoFlowActionConversionHandler() {
        super(targetElementName, targetClassname);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        GotoFlowAction flowAction = (GotoFlowAction)object;
        
        Element elem = context.createElement(targetElementName);
        // The int is written in decimal, so target step 3 becomes stepnumber="3".
        DOMHelper.setAttribute(elem, "stepnumber", String.valueOf(flowAction.getTargetStepNumber()));
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        GotoFlowAction flowAction = new GotoFlowAction(); 
        // -1 is passed to DOMHelper as the default for this read, and whatever int comes back
        // becomes the target step number.
        int stepNumber = DOMHelper.getIntAttribute(element, "stepnumber", -1);       
        flowAction.setTargetStepNumber(stepNumber);
        return flowAction;
    }

}
