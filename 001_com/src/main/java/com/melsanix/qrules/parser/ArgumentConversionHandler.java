/*
 * Maps an Argument to and from an "argument" element whose content is the argument's value
 * expression and whose "name" and "type" attributes come from the argument. Writing hands the
 * value to the context with a store entry naming the tag, so the expression's own handler builds
 * the element and this class only adds attributes. Reading creates the instance, reads the
 * attributes, then converts the element children into the value.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArgumentConversionHandler extends AbstractConversionHandler {
    
    private static String targetClassname = "com.melsanix.qrules.rom.Argument";
    private static String targetElementName = "argument";

    public ArgumentConversionHandler() {
        super(targetElementName, targetClassname);
    }

    private void addChildElements(Argument argument,
            Object2ElementConversionContext context, Element element) {
        Expression exp = argument.getValue();
        Element expElement = context.convertObject(exp);
        if (expElement != null) {
            element.appendChild(expElement);
        }
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        Argument argument = (Argument)object;
        
        // Set a store object so that the expression conversion handler can
        // generate the right elementname
        context.getStore().put("EXPRESSION:TAG_TO_GENERATE", targetElementName);
        
        Expression val = argument.getValue();
        Element elem = context.convertObject(val);
        
        // Set attributes of the generated element (retrieved from the 
        // argument object)
        setAttributes(argument, context, elem);

        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        Argument argument = createNewObject(context);
        // createNewObject yields null when instantiation fails, and that null is returned to the
        // caller as the result.
        if (argument == null) {
            return argument;
        }
        handleAttributes(element, context, argument);
        enumerateChildren(element, context, argument);
        return argument;
    }

    private Argument createNewObject(Element2ObjectConversionContext context) {
        Argument obj = null;
        try {
            obj = (Argument)context.createNewInstance(targetClassname);
        } catch (InstantiationException e) {
            // TODO Add code to log this exception
        }
        return obj;
    }

    private void enumerateChildren(Element element,
            Element2ObjectConversionContext context, Argument argument) {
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
        // One converted child becomes the value directly; two or more are wrapped in a
        // SimpleExpList in document order; with none the value is not set. For example, children a
        // and b give a list [a, b]. Every child must convert to a SimpleExp or the cast fails.
        int size = simpleexps.size();
        if (size == 1) {
            argument.setValue((SimpleExp)simpleexps.get(0));
        } else if (size > 1){             
            SimpleExpList seList = new SimpleExpList();
            for (int i = 0; i < size; i++) {
                seList.addToList((SimpleExp)simpleexps.get(i));
            }
            argument.setValue(seList);
        }
    }

    private void handleAttributes(Element element,
            Element2ObjectConversionContext context, Argument argument) {
        // DOM getAttribute returns an empty string for an absent attribute, so a missing name or
        // type becomes "".
        String name = element.getAttribute("name");
        argument.setName(name);
        String type = element.getAttribute("type");
        argument.setType(type);
    }

    private void setAttributes(Argument argument,
            Object2ElementConversionContext context, Element element) {
        String name = argument.getName();
        setOneAttribute(element, "name", name);
        
        String type = argument.getType();
        setOneAttribute(element, "type", type);
    }

    /**
     * A null value is written as an empty attribute, so after a round trip a null name or type
     * reads back as "".
     */
    private void setOneAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        } else {
            element.setAttribute(name, "");
        }
    }
}
