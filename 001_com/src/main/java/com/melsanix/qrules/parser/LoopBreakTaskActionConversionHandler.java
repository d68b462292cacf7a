/*
 * Converts a LoopBreakTaskAction to an empty loop-break-ta element and back. The action carries no
 * data, so the element gets no attributes or children. Reading reads nothing from the element and
 * returns a new action each time.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.LoopBreakTaskAction;

import org.w3c.dom.Element;

public class LoopBreakTaskActionConversionHandler extends
        AbstractConversionHandler {
    
    private static String targetElementName = "loop-break-ta";

    private static String targetClassname = "com.melsanix.qrules.rom.LoopBreakTaskAction";

    public LoopBreakTaskActionConversionHandler() {
        super(targetElementName, targetClassname);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        LoopBreakTaskAction taskAction = (LoopBreakTaskAction)object;
       
        Element elem = context.createElement(targetElementName);
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        // A fresh instance per element, so actions read from two loop-break-ta elements are
        // distinct objects.
        LoopBreakTaskAction taskAction = new LoopBreakTaskAction(); 
        return taskAction;
    }

}
