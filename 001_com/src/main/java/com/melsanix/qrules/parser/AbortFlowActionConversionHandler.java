package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.AbortFlowAction;
import com.melsanix.qrules.rom.I18NString;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Maps AbortFlowAction to and from an "abort-fa" element holding at most one "message" child.
 */
public class AbortFlowActionConversionHandler extends AbstractConversionHandler {
    private static String targetElementName = "abort-fa";
    private static String targetClassname = "com.melsanix.qrules.rom.AbortFlowAction";

    private I18NStringConversionHandler messageConversionHandler = new I18NStringConversionHandler("message");

    public AbortFlowActionConversionHandler() {
        super(targetElementName, targetClassname);
    }

    /**
     * Converts an AbortFlowAction object instance to an element.
     *
     * @param object the object instance from which to create the element
     * @param context the context providing the services for this conversion
     */
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
        AbortFlowAction flowAction = (AbortFlowAction)object;

        Element elem = context.createElement(targetElementName);
        I18NString message = flowAction.getMessage();
        // A null message writes no child, and reading an element with no "message" child leaves
        // the message unset, so null round-trips.
        if (message != null) {
            elem.appendChild(messageConversionHandler.convertToElement(message, context));
        }

        return elem;
	}

    /**
     * Converts an element to AbortFlowAction object instance.
     *
     * @param element the element from which to create the AbortFlowAction object instance
     * @param context the context providing the services for this conversion
     */
    public Object convertToObject(Element element, Element2ObjectConversionContext context) {
        AbortFlowAction flowAction = new AbortFlowAction();

        NodeList nodeList = element.getChildNodes();
        // Every "message" child is converted in document order, so with several the last one wins.
        for (int i=0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE && "message".equals(aNode.getNodeName())) {
                I18NString message = (I18NString)messageConversionHandler.convertToObject((Element)aNode, context);
                flowAction.setMessage(message);
            }
        }
        return flowAction;
    }


} // End class AbortFlowActionConversionHandler
