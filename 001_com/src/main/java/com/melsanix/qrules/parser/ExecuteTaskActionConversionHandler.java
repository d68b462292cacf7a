/*
 * Translates an ExecuteTaskAction to an execute-ta element holding at most one expression, and
 * back. The expression child is written and read by whatever handlers the context has for
 * SimpleExp.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ExecuteTaskAction;
import com.melsanix.qrules.rom.SimpleExp;

import java.util.List;

import org.w3c.dom.Element;

public class ExecuteTaskActionConversionHandler extends
        AbstractConversionHandler {
    
    private static String targetElementName = "execute-ta";
    
    private static String targetClassName = "com.melsanix.qrules.rom.ExecuteTaskAction";
   
    public ExecuteTaskActionConversionHandler() {
        super(targetElementName, targetClassName);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        ExecuteTaskAction taskAction = (ExecuteTaskAction)object;
        Element elem = context.createElement(targetElementName);
        SimpleExp exp = taskAction.getExpression();
        // An action without an expression produces an empty execute-ta element. Reading that
        // element back gives an action whose expression was never set.
        if (exp != null) {
            Element childElement = context.convertObject(exp);
            elem.appendChild(childElement);
        }
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        ExecuteTaskAction taskAction = new ExecuteTaskAction();
        ChildObjectsIterator iterator = context.convertChildren(element);
        // Only objects converted from simpleexp children are considered. The first is taken and
        // any further ones are dropped.
        List expList = iterator.getObjects("simpleexp");
        if (expList.size() > 0) {
            SimpleExp exp = (SimpleExp)expList.get(0);
            taskAction.setExpression(exp);
        }
        return taskAction;
    }
        

}
