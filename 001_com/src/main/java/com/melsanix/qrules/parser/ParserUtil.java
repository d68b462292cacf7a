/*
 * Static helpers for writing and reading an expression held as child elements of a parent element.
 * An expression is either a single SimpleExp or a SimpleExpList. Writing flattens either form into
 * child elements through the context. Reading collects the "simpleexp" children and rebuilds one
 * form or the other depending on how many there are.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserUtil {
    
    //--------------------------------------------------------------------------------------------
    /**method to convert possible multi-expression (SimpleExpLists) to a DOM element*/
    public static void convertExpressionToElement(Expression expression,
        Object2ElementConversionContext context, Element element) {
    //--------------------------------------------------------------------------------------------
        Element childElement = null;
        
        // A null expression or any other Expression type matches neither branch and appends
        // nothing.
        if (expression instanceof SimpleExp) {
            childElement = context.convertObject(expression);
            element.appendChild(childElement);
        } else if (expression instanceof SimpleExpList) {
            // Each list entry becomes its own sibling child element in list order; an empty list
            // appends nothing.
            List expList = ((SimpleExpList)expression).getList();
            
            for (int i = 0; i < expList.size(); i++) {
                childElement = context.convertObject(expList.get(i));
                element.appendChild(childElement);
            }
        }
    }
    
    //--------------------------------------------------------------------------------------------
    public static Expression convertToExpression(Element element, Element2ObjectConversionContext context)
    //--------------------------------------------------------------------------------------------
    {
        /** Expression results and temporary list holders*/
        Expression 	retVal = null;
        // Holds the converted children in document order until their count decides the result
        // type.
        List		simpleexps = new ArrayList();
        
        if (element.hasChildNodes()) {
            NodeList list = element.getChildNodes();
            
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                
                // Only direct element children named "simpleexp" are collected; text, comments and
                // elements with other names are skipped.
                if (node instanceof Element) {
                    String nodeName = node.getNodeName();
                    
                    if (nodeName.equals("simpleexp")) {
                        simpleexps.add(context.convertElement((Element)node));
                    }
                }
            }
        }
        
        int size = simpleexps.size();
        
        // The count picks the result: zero gives null, one gives that object unwrapped, and two or
        // more give a new SimpleExpList. So a SimpleExpList with one item is written as one child
        // and reads back as a plain SimpleExp.
        if (size == 1) {
            retVal = (Expression)simpleexps.get(0);
        } else if (size > 1) {
            SimpleExpList seList = new SimpleExpList();
            
            for (int i = 0; i < size; i++) {
                // Each collected object is cast to SimpleExp, so a converter returning another
                // type throws ClassCastException here.
                seList.addToList((SimpleExp)simpleexps.get(i));
            }
            
            retVal = seList;
        }
        
        return retVal;
    }
}
