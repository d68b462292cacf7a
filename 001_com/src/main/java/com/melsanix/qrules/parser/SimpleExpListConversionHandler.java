package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Converts a SimpleExpList to a DOM element; it registers no element names, so it is only reached
 * through object-to-element conversion.
 */
public class SimpleExpListConversionHandler extends AbstractConversionHandler
{
    private static String targetClassnames[] = { "com.melsanix.qrules.rom.SimpleExpList" };
    private static String targetElementNames[] = {};
    
    public SimpleExpListConversionHandler()
    {
        super(targetElementNames, targetClassnames);
    }
    
    /**
     * Converts object to DOM element.
     */
    public Element convertToElement(Object object, Object2ElementConversionContext context)
    {
        // Create the element
        SimpleExpList exp = (SimpleExpList) object;
        
        // The tag name is set by whoever asked for this conversion and removed here so it cannot
        // leak into a later, unrelated conversion.
        String targetElemName = (String)context.getStore().remove("EXPRESSION:TAG_TO_GENERATE");
        
        // The element name comes from the store key, so the caller must put
        // "EXPRESSION:TAG_TO_GENERATE" before converting this object.
        Element elem = context.createElement(targetElemName);

        // Set attributes for the element
        setAttributes(exp, context, elem);
        
        // Add child elements that correspond to any associated objects
        addChildElements(exp, context, elem);
        
        return elem;
    }
    
    /**
     * Converts DOM element to object.
     */
    public Object convertToObject(Element element, Element2ObjectConversionContext context)
    {
        // Reading back is not done here; a handler that sees several child expressions builds the
        // list itself.
        return null;
    }
    
    /**
     * Sets any attributes for the DOM element that are based on the object being converted.
     */
    private void setAttributes(SimpleExpList simpleExpList, 
                                final Object2ElementConversionContext context,
                                Element element)
    {
    }
    
    private void addChildElements(SimpleExpList simpleExpList, 
                                    Object2ElementConversionContext context,
                                    Element element)
    {
        // Each list entry must be a SimpleExp, and children are appended in list order.
        List theList = simpleExpList.getList();
        for (int i=0; i<theList.size(); i++)
        {
            SimpleExp curr = (SimpleExp)theList.get(i);
            element.appendChild(context.convertObject(curr));
        }
    }
}
