/*
 * Converts a LocalVariable to a localvariable element and back. The type travels as an attribute.
 * The name travels as a name child, written and read by a private I18NString handler. The
 * initial-value expression is written into, and read from, the same element through ParserUtil.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.LocalVariable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalVariableConversionHandler  extends AbstractConversionHandler {
    
    private static String targetElementName = "localvariable";

    private static String targetClassName = "com.melsanix.qrules.rom.LocalVariable";
    
    /**
     * Bound to the element name "name", which is the child element the reader searches for.
     */
    private I18NStringConversionHandler nameConversionHandler =
        new I18NStringConversionHandler("name");

    public LocalVariableConversionHandler() {
        super(targetElementName, targetClassName);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        LocalVariable variable = (LocalVariable)object;
        
        Element elem = context.createElement(targetElementName);
        
        DOMHelper.setAttribute(elem, "type", variable.getType());
        
        I18NString name = variable.getName();
        // A null name is replaced by an empty I18NString so the name child is always present.
        if (name == null) {
            name = new I18NString();
        }
        
        Element childElement = nameConversionHandler.convertToElement(name, context);
        elem.appendChild(childElement);
        
        Expression exp = variable.getInitialValueExpression();
        // Without an initial value, ParserUtil is not called. Otherwise the expression is handed
        // to ParserUtil together with elem.
        if (exp != null) {
            ParserUtil.convertExpressionToElement(exp, context, elem);
        }

        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        LocalVariable variable = new LocalVariable();
        String type = DOMHelper.getStringAttribute(element, "type");
        variable.setType(type);
        
        NodeList nodeList = element.getChildNodes();
        for (int i=0; i < nodeList.getLength(); i++) {
            Node childNode = nodeList.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element)childNode;
                // Only the first name child is used. The loop stops there, so any later name
                // elements are ignored.
                if (childElement.getNodeName().equals("name")) {
                    I18NString name = (I18NString)nameConversionHandler.convertToObject(childElement, context);
                    variable.setName(name);
                    break;
                }
            }
        }
    
        // ParserUtil derives the initial value from the whole localvariable element rather than
        // from a chosen child, and whatever it returns is stored on the variable.
        Expression initExp = ParserUtil.convertToExpression(element, context);
        variable.setInitialValueExpression(initExp);

        return variable;
    }

}
