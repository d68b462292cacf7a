/*
 * Converts an ExecuteTaskFlowAction to an execute-task-fa element and back. The action's entity
 * reference is written as one child through the context. On reading, the GUID and name of the
 * entityref child are copied into the action's task fields.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.ExecuteTaskFlowAction;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecuteTaskFlowActionConversionHandler extends
        AbstractConversionHandler {
    
    private static String targetElementName = "execute-task-fa";

    private static String targetClassname = "com.melsanix.qrules.rom.ExecuteTaskFlowAction";

    public ExecuteTaskFlowActionConversionHandler() {
        super(targetElementName, targetClassname);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        ExecuteTaskFlowAction flowAction = (ExecuteTaskFlowAction)object;
        
        Element elem = context.createElement(targetElementName);
        EntityRef entityRef = flowAction.getEntityRef();
        // The entity reference goes to the context with no null check, and the handler the context
        // selects decides the child's shape.
        elem.appendChild(context.convertObject(entityRef));
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        ExecuteTaskFlowAction flowAction = new ExecuteTaskFlowAction(); 
        NodeList nodeList = element.getChildNodes();
        // Text and other non-element nodes are filtered out, and only children named entityref are
        // converted.
        for (int i=0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE && "entityref".equals(aNode.getNodeName())) {
                EntityRef entityRef = (EntityRef)context.convertElement((Element)aNode);
                // With repeated entityref children, a later one overwrites the task GUID and name
                // set by an earlier one.
                flowAction.setTaskGuid(entityRef.getGuid());
                flowAction.setTaskName(entityRef.getName());
            }
        }
        return flowAction;
    }

}
