package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class converts references to xml messages in a collection of
 * rules to plain references.<p>
 *
 * XML actions in the action part of a rule are turned into actions,
 * XML references in simple expressions are turned into references.
 *
 * @see com.melsanix.qrules.rom.AbstractRecursiveOperation
 *
 * @see com.melsanix.qrules.rom.RecursiveOperation
 */

public class XmlRef2Ref extends AbstractRecursiveOperation {

    /**
     * Takes an XmlAction and converts it to an action.
     */

    private Action getAction(XmlAction xmlAction) {
		
	// The class part joins schema name and xpath with a colon, and the member part joins return
	// type, property name and method name the same way; operateOnSimpleExp and getPair build the
	// same shape.
	String className = xmlAction.getSchemaName() + ":" + xmlAction.getXpath();
	String methodName = xmlAction.getReturnType() + ":" + xmlAction.getPropertyName() + ":" + xmlAction.getMethodName();
	
	Action action = new Action(className, methodName);
	action.setIsStatic(false);
	// Only the shown code sets type 1; it is kept as is here.
	action.setType(1);
	
	List argsList = xmlAction.getArgumentsList();
	try {
	    for (int i = 0; i < argsList.size(); i++) {
		Argument arg = (Argument)argsList.get(i);
		// the new action gets its own copy of each argument, so
		// the arguments of the original action are left untouched
		action.addArgument((Argument)arg.clone());
	    }
	} catch (CloneNotSupportedException e) {
	    // will not be called as Argument is Cloneable.
	}
	
        return action;
    }
	

    /**
     * Rebuilds the right-hand side only when at least one XmlAction is present, so rules without
     * XML actions are never cleared. Order of actions is kept, since each converted action takes
     * the slot of its XmlAction.
     */
    public void operateOnActionRule(ActionRule rule) {
		
	List actions = rule.getRHS();				
	Vector convertedActions = new Vector(actions.size()); 				
	boolean hasConvertibleActions = false;
	for (int i = 0; i < actions.size(); i++) {
	    Object element = actions.get(i);
	    Object converted = element;
	    if (element instanceof XmlAction) {
		hasConvertibleActions = true;
		XmlAction xmlAction = (XmlAction)element;
		Action action = null; 
		action = (Action)getAction(xmlAction);
		converted = action;
	    }
	    convertedActions.add(converted);
	}
	// now alter the rule if needed!
	if (hasConvertibleActions) {
	    // Clearing must come after the whole list is converted, because the loop above reads from
	    // the rule's own action list.
	    rule.clearActions();
	    for (int i = 0; i < convertedActions.size(); i++) {
		Object element = convertedActions.get(i);
		if (element instanceof Action) {
		    rule.addAction((Action)element);
		} else if (element instanceof XmlAction) {
		    rule.addXmlAction((XmlAction)element);
		}
		// other elements are dropped
	    }
	}
    }

    /**
     * Searches for simple expressions that are
     * XML references; the reference is then turned into
     * a plain reference.
     */

    public void operateOnSimpleExp(com.melsanix.qrules.rom.SimpleExp expression) {
        if (expression.getType() == SimpleExp.XML_REFERENCE) {
            XmlReference ref = expression.getXmlReferenceValue();
            if (ref != null) {
                String property = ref.getPropName();
                // Null property or method names become empty strings so that the member name never
                // contains the text "null"; for example return type "String", no property and
                // method "getValue" gives "String::getValue".
                if (property == null) { property = ""; }
                String method = ref.getMethodName();
                if (method == null) { method = ""; }
                String className = ref.getSchemaName() + ":" + ref.getXpath();
                String methodName = ref.getReturnType() + ":" + property + ":" + method;
                Reference normalRef = new Reference(className, methodName);
                // The plain reference is set before its arguments are filled, so it is set even
                // when there are none.
                expression.setReferenceValue(normalRef);
                if (ref.hasArguments()) {
                    List arguments = ref.getArgumentsList();
                    List dupArgs = new ArrayList(arguments.size());
                    for (int i = 0; i < arguments.size(); i++) {
                        Argument arg = (Argument) arguments.get(i);
                        try {
                            dupArgs.add(arg.clone());
                        } catch (CloneNotSupportedException e) {
                            // won't be called!
                        }
                    }
                    // Copies of the arguments are handed over, so the XML reference and the plain
                    // reference never share Argument objects.
                    normalRef.setArguments(dupArgs);
                }
            }
        }
    }
}
