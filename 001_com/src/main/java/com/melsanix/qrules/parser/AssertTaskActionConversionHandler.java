/*
 * Maps an AssertTaskAction to and from an "assert-ta" element holding the asserted expression as a
 * child. The add-to-return-list flag travels as an "addtoreturnlist" attribute that is written
 * only when the flag is true. Reading converts all children and picks the first "simpleexp"
 * result.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.AssertTaskAction;
import com.melsanix.qrules.rom.SimpleExp;

import java.util.List;

import org.w3c.dom.Element;

public class AssertTaskActionConversionHandler extends AbstractConversionHandler {
    private static String targetClassName = "com.melsanix.qrules.rom.AssertTaskAction";
    private static String targetElementName = "assert-ta";

    public AssertTaskActionConversionHandler() {
        super(targetElementName, targetClassName);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        AssertTaskAction taskAction = (AssertTaskAction)object;
        Element elem = context.createElement(targetElementName);
        
        SimpleExp exp = taskAction.getExpression();
        // With no expression the element is written without a child, and reading it back leaves
        // the expression unset.
        if (exp != null) {
            Element childElement = context.convertObject(exp);
            elem.appendChild(childElement);
        }
        // A false flag writes no attribute at all; reading treats that absence as false.
        if (taskAction.getAddToReturnList()) {
            DOMHelper.setAttribute(elem, "addtoreturnlist", "true");
        }
        
        return elem;
        
        
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        AssertTaskAction taskAction = new AssertTaskAction();
        
        ChildObjectsIterator iterator = context.convertChildren(element);
        
        List expList = iterator.getObjects("simpleexp");
        // Use the first simple exp, ignore the rest (if any)
        if (expList.size() > 0) {
            taskAction.setExpression((SimpleExp)expList.get(0));
        }
        
        String attrValue = DOMHelper.getStringAttribute(element, "addtoreturnlist");
        // Only the exact string "true" sets the flag; a missing attribute, "TRUE" or any other
        // value gives false. The constant comes first so a null value cannot throw here.
        if ("true".equals(attrValue)) {
            taskAction.setAddToReturnList(true);
        }
        else {
            taskAction.setAddToReturnList(false);
        }
        
        return taskAction;
    }

    

}
