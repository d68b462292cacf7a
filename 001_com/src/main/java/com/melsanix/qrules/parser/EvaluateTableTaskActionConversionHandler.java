/*
 * Maps an EvaluateTableTaskAction to an evaluatetable-ta element and back. When writing, the
 * context converts the action's entity reference and the result is nested as the single child.
 * When reading, the context converts all children first, and the name and GUID of the first
 * entityref result are copied onto a new action.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.EvaluateTableTaskAction;

import java.util.List;

import org.w3c.dom.Element;

public class EvaluateTableTaskActionConversionHandler extends
        AbstractConversionHandler {

    /**
     * This element name is used to create the outgoing element and is also passed to the base
     * class when the handler is built.
     */
    private static String targetElementName = "evaluatetable-ta";

    private static String targetClassName = "com.melsanix.qrules.rom.EvaluateTableTaskAction";
    
    public EvaluateTableTaskActionConversionHandler() {
        super(targetElementName, targetClassName);
    }


    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        EvaluateTableTaskAction taskAction = (EvaluateTableTaskAction)object;
        EntityRef entityRef = taskAction.getEntityRef();
        
        Element elem = context.createElement(targetElementName);
        // The context chooses the handler for the EntityRef, so that handler decides the child
        // element's shape.
        Element childElement = context.convertObject(entityRef);
        elem.appendChild(childElement);
        return elem;
    }


    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        EvaluateTableTaskAction taskAction = new EvaluateTableTaskAction();
        
        ChildObjectsIterator iterator = context.convertChildren(element);
        List childObjects = iterator.getObjects("entityref");
        // With no entityref child, the action keeps its default table name and GUID. Any entityref
        // after the first is ignored.
        if (childObjects.size() > 0) {
            EntityRef entityRef = (EntityRef)childObjects.get(0);
            taskAction.setDecisionTableName(entityRef.getName());
            taskAction.setDecisionTableGuid(entityRef.getGuid());
        }
        
        return taskAction;
    }
    
}
