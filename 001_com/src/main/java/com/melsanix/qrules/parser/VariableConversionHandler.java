/*
 * Converts a Variable to and from a "variable" element whose children hold its value. Writing does
 * not create the element itself: it sets the shared store key to "variable", lets the value
 * expression's handler build the element and then adds "name", "type" and "assignable" attributes
 * to it. Reading takes those attributes back and converts each element child through the context.
 * A single SimpleExp becomes the value directly, while several are wrapped into a SimpleExpList in
 * document order.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.Variable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VariableConversionHandler extends AbstractConversionHandler
{
    private static String[] targetClassnames = { "com.melsanix.qrules.rom.Variable" };
    private static String[] targetElementNames = { "variable" };
    
    public VariableConversionHandler()
    {
        super(targetElementNames, targetClassnames);
    }
    
    /**
     * Converts object to DOM element.
     */
    public Element convertToElement(Object object, Object2ElementConversionContext context)
    {
        // Create the element
        Variable variable = (Variable) object;
        
        // The key is consumed by a handler that reads it, such as the SimpleExpList handler, which
        // removes it and names its element after it. For a SimpleExpList value each SimpleExp then
        // becomes a child of that element, which enumerateChildren reads back.
        context.getStore().put("EXPRESSION:TAG_TO_GENERATE",
                                "variable");
        
        // Add children that correspond to any associated objects
        Expression val = variable.getValue();
        // The returned element is the value's own element, so the attributes set next land on it
        // rather than on a separate wrapper.
        Element elem = context.convertObject(val);
        
        // Set attributes for the element
        setAttributes(variable, context, elem);
        
        return elem;
    }
    
    /**
     * Converts DOM element to object.
     */
    public Object convertToObject(Element element, Element2ObjectConversionContext context)
    {
        Variable variable = createNewObject(context);
        
        // Handle the attributes of the element
        handleAttributes(element, context, variable);
        
        // Enumerate and handle the children
        enumerateChildren(element, context, variable);
        
        return variable;
    }
    
    private Variable createNewObject(Element2ObjectConversionContext context)
    {
        Variable obj = null;
        
        try
        {
            obj = (Variable) context.createNewInstance(targetClassnames[0]);
        }
        catch (InstantiationException ie) {}
        
        return obj;
    }
    
    /**
     * Sets any attributes for the DOM element that are based on the object being converted.
     */
    private void setAttributes(Variable variable,
                                final Object2ElementConversionContext context,
                                Element element)
    {
        String name = variable.getName();
        // setOneAttribute writes "" for a null name or type; assignable is always "true" or
        // "false".
        setOneAttribute(element, "name", name);
        
        String type = variable.getType();
        setOneAttribute(element, "type", type);
        
        String assignable = String.valueOf(variable.isAssignable());
        setOneAttribute(element, "assignable", assignable);
    }
    
    private void setOneAttribute(Element element, String name, String value)
    {
        if (value != null)
            element.setAttribute(name, value);
        else
            element.setAttribute(name, "");
    }
    
    private void enumerateChildren(Element element,
                                    Element2ObjectConversionContext context,
                                    Variable variable)
    {
        List simpleexps = new ArrayList();
        
        if (element.hasChildNodes())
        {
            NodeList list = element.getChildNodes();
            
            for (int i=0; i<list.getLength(); i++)
            {
                Node node = list.item(i);
                
                if (node instanceof Element)
                {
                    simpleexps.add(context.convertElement((Element) node));
                }
            }
        }
        
        int size = simpleexps.size();
        
        // Example: one child gives a SimpleExp value, three children give a SimpleExpList of three
        // in document order, and no element children leave the value unset. Every converted child
        // must be a SimpleExp, or the cast fails.
        if (size == 1)
        {
            variable.setValue((SimpleExp) simpleexps.get(0));
        }
        else if (size > 1)
        {
            SimpleExpList seList = new SimpleExpList();
            
            for (int i=0; i<size; i++)
                seList.addToList((SimpleExp) simpleexps.get(i));
            
            variable.setValue(seList);
        }
    }
    
    private void handleAttributes(Element element,
                                    Element2ObjectConversionContext context,
                                    Variable variable)
    {
        // Missing name or type attributes come back as "" from getAttribute, which matches how
        // setOneAttribute writes nulls.
        String name = element.getAttribute("name");
        variable.setName(name);
        String type = element.getAttribute("type");
        variable.setType(type);
        
        String assignableText = element.getAttribute("assignable");
        // Boolean(String) is true only for "true", ignoring case, so a missing attribute, which
        // DOM returns as "", reads as false.
        Boolean assignable = new Boolean(assignableText);
        variable.setAssignable(assignable);
    }
}
