/*
 * Converts a LoopContinueTaskAction to an empty loop-continue-ta element and back. Like the
 * loop-break handler, it writes no attributes or children and reads nothing from the element, so
 * the element name given to the base class is its only content.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.LoopContinueTaskAction;

import org.w3c.dom.Element;

public class LoopContinueTaskActionConversionHandler extends AbstractConversionHandler {
    
    private static String targetElementName = "loop-continue-ta";

    private static String targetClassname = "com.melsanix.qrules.rom.LoopContinueTaskAction";

    public LoopContinueTaskActionConversionHandler() {
        super(targetElementName, targetClassname);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        LoopContinueTaskAction taskAction = (LoopContinueTaskAction)object;
        
        Element elem = context.createElement(targetElementName);
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        // Each element yields a new action instance, so continue actions read from separate
        // elements are never shared.
        LoopContinueTaskAction taskAction = new LoopContinueTaskAction(); 
        return taskAction;
    }

}
