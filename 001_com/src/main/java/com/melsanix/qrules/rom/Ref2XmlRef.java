/*
 * Rewrites a rule model in place so that actions and references whose class name has the form
 * schemaname:xpath become XmlAction and XmlReference objects. It overrides only
 * operateOnActionRule and operateOnSimpleExp. Two private helpers split the class name into
 * schema, xpath and element name, and the method name into return type, property and method.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Converts actions and references whose class names contain a colon
 * (schemaname:xpath) into XML actions and XML references.
 * 
 */
public class Ref2XmlRef extends AbstractRecursiveOperation {

    /**
     * Called only for actions whose class name contains a colon; the method name needs a colon
     * too, or substring(0, -1) throws.
     */
    private XmlAction getXmlAction(Action action) {

        // action's classname is of the form : schemaname:xpath
        // action's methodname is of the form : type:propname:method

        String actClassName = action.getClassName();
        String actMName = action.getMethodName();

        // Split at the first colon: "orders:/order/item" gives schema "orders" and xpath
        // "/order/item".
        int index = actClassName.indexOf(":");
        String schemaName = actClassName.substring(0, index);
        String xpath = actClassName.substring(index + 1, actClassName.length());

        index = actMName.indexOf(":");
        String returnType = actMName.substring(0, index);
        // The property runs from the first to the last colon, so "String:price:getValue" gives
        // type "String", property "price" and method "getValue", while "a:b:c:d" gives property
        // "b:c" and method "d".
        int index1 = actMName.lastIndexOf(":");
        String propertyName = actMName.substring(index + 1, index1);
        String xmlMethodName = actMName.substring(index1 + 1, actMName.length());

        // determine xml element name

        String elementName = "";
        // The element name is the last xpath segment: "/order/item" gives "item", and an xpath
        // with no slash is used whole.
        index = xpath.lastIndexOf("/");
        if (index == -1)
            elementName = xpath;
        else
            elementName = xpath.substring(index + 1, xpath.length());
        XmlAction xmlAction = new XmlAction(schemaName, elementName, xpath, propertyName, xmlMethodName, returnType);

        // now set the arguments
        List argsList = action.getArgumentsList();

        // Each argument is cloned so the XmlAction does not share Argument objects with the
        // original action.
        try {
            for (int i = 0; i < argsList.size(); i++) {
                Argument arg = (Argument) argsList.get(i);
                xmlAction.addArgument((Argument) arg.clone());
            }
        } catch (CloneNotSupportedException e) {
        }
        return xmlAction;
    }

    /**
     * Parses like getXmlAction, but the property ends at the second colon rather than the last, so
     * "a:b:c:d" gives property "b" and method "c:d".
     */
    private XmlReference getXmlReference(String actClassName, String actMName) {
        int index = actClassName.indexOf(":");
        String schemaName = actClassName.substring(0, index);
        String xpath = actClassName.substring(index + 1, actClassName.length());

        // determine xml element name
        index = xpath.lastIndexOf("/");
        String elementName;
        if (index == -1)
            elementName = xpath;
        else
            elementName = xpath.substring(index + 1, xpath.length());

        index = actMName.indexOf(":");
        String retType = actMName.substring(0, index);
        int index1 = actMName.indexOf(":", index + 1);
        String property = actMName.substring(index + 1, index1);
        String method = actMName.substring(index1 + 1, actMName.length());

        XmlReference ref = new XmlReference();
        ref.setSchemaName(schemaName);
        ref.setReturnType(retType);
        ref.setMethodName(method);
        ref.setXpath(xpath);
        ref.setElemName(elementName);
        ref.setPropName(property);
        return ref;
    }

    /**
     * Need to override only those methods that deal with those objects that can
     * hold an action to be replaced.
     */

    /*
     * (non-Javadoc)
     * 
     * @see com.melsanix.qrules.rom.AbstractRecursiveOperation#operateOnActionRule(com.melsanix.qrules.rom.ActionRule)
     */
    public void operateOnActionRule(ActionRule rule) {
        // Conversions are first gathered into a separate vector in list order, so the rule's
        // actions can be cleared and then re-added in the same order.
        List actions = rule.getRHS();
        Vector convertedActions = new Vector(actions.size());
        boolean hasConvertibleActions = false;
        // traverse through the list to see if we need to replace
        for (int i = 0; i < actions.size(); i++) {
            Action action;
            Object ob1;
            Object ob = actions.get(i);
            if (ob instanceof Action) {
                action = (Action) ob;
                String actClassName = action.getClassName();
                // A null class name, or one without a colon, marks an ordinary action that is kept
                // as it is.
                if (actClassName == null || actClassName.indexOf(":") == -1)
                    ob1 = ob;
                else {
                    hasConvertibleActions = true;
                    XmlAction xmlAction = getXmlAction(action);
                    ob1 = xmlAction;
                }
            } else {
                ob1 = ob;
            }
            convertedActions.add(ob1);
        }

        // now replace, if required.
        if (hasConvertibleActions) {
            // The rule is rebuilt only when at least one action was converted; plain actions go
            // back through addAction and converted ones through addXmlAction.
            rule.clearActions();
            for (int i = 0; i < convertedActions.size(); i++) {
                Object ob = convertedActions.get(i);
                if (ob instanceof Action)
                    rule.addAction((Action) ob);
                else if (ob instanceof XmlAction)
                    rule.addXmlAction((XmlAction) ob);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melsanix.qrules.rom.AbstractRecursiveOperation#operateOnSimpleExp(com.melsanix.qrules.rom.SimpleExp)
     */
    public void operateOnSimpleExp(SimpleExp expression) {
        // type 1: reference-valued expression
        if (expression.getType() == SimpleExp.REFERENCE) {
            // Only reference-valued expressions get here; a null reference or a class name without
            // a colon leaves the expression unchanged.
            Reference reference = expression.getReferenceValue();
            if (reference != null) {
                String className = reference.getClassName();
                String methodName = reference.getMethodName();
                if (className.indexOf(":") == -1)
                    return;
                XmlReference xmlReference = getXmlReference(className, methodName);
                // The new XmlReference is set on the expression first and then receives cloned
                // copies of the old reference's arguments.
                expression.setXmlReferenceValue(xmlReference);
                if (reference.hasArguments()) {
                    List arguments = reference.getArgumentsList();
                    List dupArgs = new ArrayList(arguments.size());
                    for (int i = 0; i < arguments.size(); i++) {
                        Argument arg = (Argument) arguments.get(i);
                        try {
                            dupArgs.add(arg.clone());
                        } catch (CloneNotSupportedException e) {

                        }
                    }
                    xmlReference.setArguments(dupArgs);
                }
            }
        }
    }
}
