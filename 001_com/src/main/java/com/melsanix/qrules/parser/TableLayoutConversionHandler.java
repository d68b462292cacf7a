/*
 * Converts a TableLayout to a "tablelayout" element and back. Writing emits the optional
 * horizontal condition stub layout first, then each vertical condition stub layout by index, then
 * each action stub layout by index, all through the context. Reading converts every element child
 * via the context and routes it by tag name. Results from "conditionstub-layout" go to the
 * horizontal or vertical slot according to their layout type, results from "actionstub-layout" are
 * appended, and other tags are discarded.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ActionStubLayout;
import com.melsanix.qrules.rom.ConditionStubLayout;
import com.melsanix.qrules.rom.TableLayout;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableLayoutConversionHandler extends AbstractConversionHandler
{
    private static final String targetClassName = "com.melsanix.qrules.rom.TableLayout";
    private static final String targetElementName = "tablelayout";
    
    /**
     * Constructs a new TableLayoutConversionHandler.
     */
    public TableLayoutConversionHandler()
    {
        super(targetElementName, targetClassName);
    }
    
    /**
     * Converts object to DOM element.
     */
    public Element convertToElement(Object object, Object2ElementConversionContext context)
    {
        TableLayout tableLayout = (TableLayout)object;
        
        // Create the element
        Element elem = context.createElement(targetElementName);
        
        ActionStubLayout asLayout = null;
        ConditionStubLayout csLayout = null;
        Element childElement = null;
        
        // The horizontal condition stub layout is a child element
        csLayout = tableLayout.getHorizontalConditionStubLayout();
        // A missing horizontal layout writes no child, and the vertical and action loops write
        // nothing when their counts are 0.
        if (csLayout != null)
        {
            childElement = context.convertObject(csLayout);
            elem.appendChild(childElement);
        }
        
        for (int i=0; i<tableLayout.getVerticalConditionStubLayoutCount(); i++)
        {
            csLayout = tableLayout.getVerticalConditionStubLayoutAt(i);
            childElement = context.convertObject(csLayout);
            elem.appendChild(childElement);
        }
        
        // Add child elements that correspond to associated objects
        for (int i=0; i<tableLayout.getActionStubLayoutCount(); i++)
        {
            asLayout = tableLayout.getActionStubLayoutAt(i);
            childElement = context.convertObject(asLayout);
            elem.appendChild(childElement);
        }
        
        return elem;
    }
    
    /**
     * Converts DOM element to object.
     */
    public Object convertToObject(Element elem, Element2ObjectConversionContext context)
    {
        // Create a new TableLayout
        TableLayout tableLayout = new TableLayout();
        
        // Iterate the children
        if (elem.hasChildNodes())
        {
            NodeList childList = elem.getChildNodes();
            for (int i=0; i<childList.getLength(); i++)
            {
                Node childNode = childList.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    String nodeName = childNode.getNodeName();
                    // Conversion happens before the tag check, so elements with other names are
                    // still converted by the context and then thrown away.
                    Object obj = context.convertElement((Element)childNode);
                    
                    if (nodeName.equals("conditionstub-layout"))
                    {
                        // The cast assumes the context turns "conditionstub-layout" into a
                        // ConditionStubLayout; any other result throws ClassCastException. The tag
                        // does not tell horizontal from vertical, so the object's own layout type
                        // decides: HORIZONTAL_LAYOUT fills the single horizontal slot, and any
                        // other type is appended as a vertical layout in document order.
                        ConditionStubLayout csLayout = (ConditionStubLayout)obj;
                        // Don't know which kind it is - horizontal or vertical
                        if (csLayout.getLayoutType() == ConditionStubLayout.HORIZONTAL_LAYOUT)
                            tableLayout.setHorizontalConditionStubLayout(csLayout);
                        else
                            tableLayout.addVerticalConditionStubLayout(csLayout);
                    }
                    else if (nodeName.equals("actionstub-layout"))
                    {
                        ActionStubLayout asLayout = (ActionStubLayout)obj;
                        // Action stub layouts are appended in document order, matching the index
                        // order used when writing.
                        tableLayout.addActionStubLayout(asLayout);
                    }
                }
            }
            
            // Both branches return the new layout; an element without children yields an empty
            // TableLayout.
            return tableLayout;
        }
        else
        {
            return tableLayout;
        }
    }
}
