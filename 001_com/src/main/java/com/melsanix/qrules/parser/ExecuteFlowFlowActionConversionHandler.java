/*
 * Converts an ExecuteFlowFlowAction to an execute-flow-fa element and back. The outgoing element
 * holds one child, which the context builds from the action's entity reference. When reading, the
 * context converts the entityref child back, and only its GUID and name are kept on the new
 * action.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.ExecuteFlowFlowAction;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecuteFlowFlowActionConversionHandler extends
        AbstractConversionHandler {
    
    private static String targetElementName = "execute-flow-fa";

    private static String targetClassname = "com.melsanix.qrules.rom.ExecuteFlowFlowAction";

    public ExecuteFlowFlowActionConversionHandler() {
        super(targetElementName, targetClassname);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        ExecuteFlowFlowAction flowAction = (ExecuteFlowFlowAction)object;
        
        Element elem = context.createElement(targetElementName);
        
        EntityRef entityRef = flowAction.getEntityRef();
        // The child element comes from whichever handler the context holds for EntityRef.
        elem.appendChild(context.convertObject(entityRef));
        
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        ExecuteFlowFlowAction flowAction = new ExecuteFlowFlowAction();
        // Walks the raw child nodes. The node-type test skips text and comment nodes, so
        // whitespace between tags is harmless.
        NodeList nodeList = element.getChildNodes();
        for (int i=0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE && "entityref".equals(aNode.getNodeName())) {
                EntityRef entityRef = (EntityRef)context.convertElement((Element)aNode);
                // If several entityref children appear, each one overwrites the GUID and name set
                // by the previous one, so the last one wins.
                flowAction.setFlowGuid(entityRef.getGuid());
                flowAction.setFlowName(entityRef.getName());
            }
        }
        return flowAction;
    }

}
