/*
 * Reads the contents of lvalue and rvalue elements into expression objects. The context converts
 * each child element. A single result is returned unchanged, several are wrapped in a
 * SimpleExpList, and none gives null.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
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

public class LeftRightValueConversionHandler extends AbstractConversionHandler {
    /**
     * Both element names share this one handler, and the class-name array passed with them to the
     * base class is empty.
     */
    private static String[] targetElementNames = new String[] {"lvalue", "rvalue"};

    private static String targetClassnames[] = new String[] {};

    public LeftRightValueConversionHandler() {
        super(targetElementNames, targetClassnames);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        return null;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        List simpleexps = new ArrayList();
        if (element.hasChildNodes()) {
            NodeList list = element.getChildNodes();
            // Every element child is converted, whatever its name. Text nodes fail the instanceof
            // test and are skipped.
            for (int i=0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    simpleexps.add(context.convertElement((Element)node));
                }
            }
        }
        int size = simpleexps.size();
        // For example, an rvalue with one child yields that child's object, while one with three
        // children yields a SimpleExpList of three entries in document order.
        if (size == 1) {
            return simpleexps.get(0);
        } else if (size > 1) {
            SimpleExpList seList = new SimpleExpList();
            for (int i=0; i < size; i++) {
                // Each result is cast to SimpleExp here. With two or more children, each must
                // convert to a SimpleExp, or the cast throws ClassCastException.
                seList.addToList((SimpleExp)simpleexps.get(i));
            }
            return seList;
        } else {
            return null;
        }
    }

    private void enumerateChildren(Element elem,
            Element2ObjectConversionContext context, Expression expression) {
    }

    private void handleAttributes(Element element,
            Element2ObjectConversionContext context, Expression expression) {
    }

}
