/*
 * Maps an ApplyRulesetTaskAction to and from an "applyruleset-ta" element, with the referenced
 * ruleset as an "entityref" child and each argument as a further child. Writing converts the
 * entity reference and arguments through the context. Reading converts all children first, then
 * picks them out by name. The read side does not store the entity reference object itself; it
 * copies that reference's guid and name onto the task action.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ApplyRulesetTaskAction;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.EntityRef;

import java.util.List;

import org.w3c.dom.Element;

public class ApplyRulesetTaskActionConversionHandler extends
        AbstractConversionHandler {

    /**
     * Passed to the base class together with the element name so that this handler is tied to that
     * class and tag.
     */
    private static String targetClassName = "com.melsanix.qrules.rom.ApplyRulesetTaskAction";
    private static String targetElementName = "applyruleset-ta";

    public ApplyRulesetTaskActionConversionHandler() {
        super(targetElementName, targetClassName);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        ApplyRulesetTaskAction taskAction = (ApplyRulesetTaskAction)object;
        Element elem = context.createElement(targetElementName);
        
        // Without an entity reference the element gets no reference child, and the argument
        // children come first.
        EntityRef entityRef = taskAction.getEntityRef();
        if (entityRef != null) {
            Element childElement = context.convertObject(entityRef);
            elem.appendChild(childElement);
        }
        
        // Arguments are appended in list order, so their order in the document matches the order
        // on the task action.
        List arguments = taskAction.getArguments();
        for (int i = 0; i < arguments.size(); i++) {
            Argument arg = (Argument)arguments.get(i);
            Element childElement = context.convertObject(arg);
            elem.appendChild(childElement);
        }
        
        return elem;
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        ApplyRulesetTaskAction taskAction = new ApplyRulesetTaskAction();
        
        ChildObjectsIterator iterator = context.convertChildren(element);
        
        // Only the first "entityref" child is used; any further ones are ignored, and with none
        // the ruleset guid and name stay unset.
        List refs = iterator.getObjects("entityref");
        if (refs.size() > 0) {
            EntityRef entityRef = (EntityRef)refs.get(0);
            taskAction.setRulesetGuid(entityRef.getGuid());
            taskAction.setRulesetName(entityRef.getName());
        }
        
        // Add any "argument" child elements.
        List arguments = iterator.getObjects("argument");
        // The list comes straight from the iterator, so arguments keep their document order.
        taskAction.setArguments(arguments);
        
        return taskAction;
    }

}
