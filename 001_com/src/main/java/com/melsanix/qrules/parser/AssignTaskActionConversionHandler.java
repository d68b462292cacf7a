/*
 * Maps an AssignTaskAction to and from an "assign-ta" element, storing the target variable name in
 * a "variablename" attribute and the assigned expression as element content. The expression is
 * written and read through ParserUtil helpers, so its layout inside the element is decided there
 * rather than here.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.Expression;

import org.w3c.dom.Element;

public class AssignTaskActionConversionHandler extends AbstractConversionHandler {
    
    private static String targetClassName = "com.melsanix.qrules.rom.AssignTaskAction";
    private static String targetElementName = "assign-ta";

    public AssignTaskActionConversionHandler() {
        super(targetElementName, targetClassName);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        AssignTaskAction taskAction = (AssignTaskAction)object;
        Element elem = context.createElement(targetElementName);
        
        DOMHelper.setAttribute(elem, "variablename", taskAction.getVariableName());

        Expression exp = taskAction.getExpression();
        // A null expression adds no content, and the element then carries only the variable name.
        if (exp != null) {
            ParserUtil.convertExpressionToElement(exp, context, elem);
        }
        
        return elem;
    }

    public Object convertToObject(Element elem,
            Element2ObjectConversionContext context) {
        AssignTaskAction taskAction = new AssignTaskAction();
        
        String variableName = DOMHelper.getStringAttribute(elem, "variablename");
        taskAction.setVariableName(variableName);
        
        // The helper is given the whole "assign-ta" element and extracts the expression from its
        // content.
        Expression exp = ParserUtil.convertToExpression(elem, context);
        taskAction.setExpression(exp);

        return taskAction;
    }

}
