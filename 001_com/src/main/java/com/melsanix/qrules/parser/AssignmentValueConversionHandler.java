/*
 * Maps an AssignmentValue to and from an "assignmentvalue" element. Writing stores the tag name in
 * the context store and lets the handler for the wrapped expression build the element, so the
 * value adds no markup of its own. Reading creates the instance through the context and converts
 * the element children into the value, wrapping several children in a SimpleExpList.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.AssignmentValue;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssignmentValueConversionHandler extends AbstractConversionHandler {
    
    private static String targetClassname = "com.melsanix.qrules.rom.AssignmentValue";
    private static String targetElementName = "assignmentvalue";

    public AssignmentValueConversionHandler() {
        super(targetElementName, targetClassname);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        AssignmentValue value = (AssignmentValue)object;
        
        Expression val = value.getValue();
        
        // Set a store object so that the expression conversion handler can
        // generate the right elementname
        context.getStore().put("EXPRESSION:TAG_TO_GENERATE", targetElementName);
        
        // The element returned is the one produced for the expression, returned as is with nothing
        // added.
        Element elem = context.convertObject(val);
        
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        AssignmentValue value = createNewObject(context);
        // Instantiation failure leaves value null, which is passed back to the caller unchanged.
        if (value == null) {
            return value;
        }
        handleAttributes(element, context, value);
        enumerateChildren(element, context, value);
        return value;
    }

    private AssignmentValue createNewObject(Element2ObjectConversionContext context) {
        AssignmentValue obj = null;
        try {
            obj = (AssignmentValue)context.createNewInstance(targetClassname);
        } catch (InstantiationException e) {
            // TODO Add code to log this exception
        }
        return obj;
    }

    private void enumerateChildren(Element element,
            Element2ObjectConversionContext context, AssignmentValue value) {
        List simpleexps = new ArrayList();
        if (element.hasChildNodes()) {
            NodeList list = element.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    simpleexps.add(context.convertElement((Element)node));
                }
            }
        }
        // A single child is cast to Expression, so it may be any expression type, while two or
        // more are each cast to SimpleExp and collected in document order. For example, three
        // children give a three-item SimpleExpList; no children leaves the value unset.
        int size = simpleexps.size();
        if (size == 1) {
            value.setValue((Expression)simpleexps.get(0));
        } else if (size > 1){             
            SimpleExpList seList = new SimpleExpList();
            for (int i = 0; i < size; i++) {
                seList.addToList((SimpleExp)simpleexps.get(i));
            }
            value.setValue(seList);
        }
    }

    private void handleAttributes(Element element,
            Element2ObjectConversionContext context, AssignmentValue value) {
        
        
    }


}
