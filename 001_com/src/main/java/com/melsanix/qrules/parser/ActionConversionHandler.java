package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.AssignmentValue;

import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Element;

public class ActionConversionHandler extends AbstractConversionHandler {
    private static String targetClassname = "com.melsanix.qrules.rom.Action";
    private static String targetElementName = "action";

    public ActionConversionHandler() {
        super(targetElementName, targetClassname);
    }

    /**
     * Arguments are written before the assignment value; reading looks them up by element name, so
     * this order is for the output only.
     */
    private void addChildElements(Action action, Object2ElementConversionContext context, Element elem) {

        /*
         *  Deal with arguments.
         */
        Enumeration arguments = action.getArguments();
        while (arguments.hasMoreElements()) {
            Argument argument = (Argument)arguments.nextElement();
            Element argumentElem = context.convertObject(argument);
            elem.appendChild(argumentElem);
        }

        /*
         *  Deal with assignment value, and add it to the "action" element as a child node.
         */
        AssignmentValue aVal = action.getAssignmentValue();
        if (aVal != null) {
            Element assignmentElem = context.convertObject(aVal);
            elem.appendChild(assignmentElem);
        }
    }

    /**
     * Converts a Action object instance to an element.
     *
     * @param object the object instance from which to create the element
     * @param context the context providing the services for this conversion
     */
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
        Action action = (Action)object;

         Element elem = context.createElement(targetElementName);


        /*
         * Set Attributes
         */
        setAttributes(action, context, elem);


        /* Adds arguments and asgt value children elems */
        addChildElements(action, context, elem);
        return elem;
	}

    /**
    * Converts an element to Action object instance.
    * @param element the element from which to create an Action object instance
    * @param context the context providing the services for this conversion
    */

    public Object convertToObject(Element element, Element2ObjectConversionContext context) {

        // When the instance cannot be created, null is returned and the element is not read at
        // all.
        Action action = createNewObject(context);
        if (action == null) {
            return action;
        }

        /*
         * Now deal with the attributes (classname, methodname & static)
         */
        handleAttributes(element, context, action);

        /*
         * Now deal with child elements (arguments)
         */
        enumerateChildren(element, context, action);

        return action;
    }

    //////////////////////////////////////// private methods /////////////////////////////////////////

    private Action createNewObject(Element2ObjectConversionContext context) {
        Action obj = null;

        try {
            obj = (Action)context.createNewInstance(targetClassname);
        }
        catch (InstantiationException e) {
        }

        return obj;
    }

    /**
     * private method
     *
     * We're going to loop thru all the child nodes of <action>
     * They can be <argument> or <assignmentvalue> so test for that
     * Only the first assignment value is used.
     */
    private void enumerateChildren(Element element, Element2ObjectConversionContext context, Action action) {
        ChildObjectsIterator iterator = context.convertChildren(element); // returns a ChildObjectsIterator
        List arguments = iterator.getObjects("argument");


        if (arguments.size() > 0) {
            for (int i=0; i<arguments.size(); i++) {
                Argument argument = (Argument)arguments.get(i);
                action.addArgument(argument);
            }
        }

        List assignmentVals = iterator.getObjects("assignmentvalue");
        if (assignmentVals.size() > 0) {
            // Only the first assignment value is used; any later ones are dropped.
            AssignmentValue aVal = (AssignmentValue)assignmentVals.get(0);
            action.setAssignmentValue(aVal);
        }
    }

    /**
     * private method
     */
    private void handleAttributes(Element element, Element2ObjectConversionContext context, Action action) {
        /*
         * Get className
         */
        String className = element.getAttribute("classname"); // returns "" if attribute value is not present.
        // A missing attribute gives the empty string, so unset names come back as "" rather than
        // null.
        action.setClassName(className);

        /*
         * Get methodName
         */
        String methodName = element.getAttribute("methodname");
        action.setMethodName(methodName);

        /*
         * Get varName
         */
        String varName = element.getAttribute("varname");
        action.setVarName(varName);

        /*
         * Get isStatic
         */
        String staticValue = element.getAttribute("static");
        // Only "true", in any letter case, gives TRUE; an absent or empty attribute gives FALSE.
        Boolean isStatic = new Boolean(staticValue);
        action.setIsStatic(isStatic);

        /*
         * Set the action type
         */
        String type = element.getAttribute("type");
        // The type is stored as text; writing maps codes 1 to 5 to these names, and any other code
        // falls back to "evaluate".
        action.setType(type);
        
        /*
         * Get addToReturnList
         */
        String addToReturnListValue = element.getAttribute("addtoreturnlist");
        Boolean addToReturnList = new Boolean(addToReturnListValue);
        action.addAssertedObjectToList(addToReturnList);
    }

    /**
     *           Set the attributes on this element
     * @param    action
     * @param    context
     * @param    elem
     */
    private void setAttributes(Action action, Object2ElementConversionContext context, Element elem) {
        String value;
        /*
         * Set the className attribute
         */
        value = action.getClassName();
		setOneAttribute(elem, "classname", value);

        /*
         * Set the methodName attribute
         */
        value = action.getMethodName();
		setOneAttribute(elem, "methodname", value);

        /*
         * Set the varName attribute
         */
        value = action.getVarName();
		setOneAttribute(elem, "varname", value);

        /*
         * Set the static attribute
         */
        value = String.valueOf(action.isItStatic());
		setOneAttribute(elem, "static", value);

        /*
         * Set the action type
         */
        int type = action.getType();
        switch(type) {
            case Action.EVALUATE:
                value = "evaluate";
                break;
            case Action.ASSERT:
                value = "assert";
                break;
            case Action.REVALUATE:
                value = "revaluate";
                break;
            case Action.RETRACT:
                value = "retract";
                break;
            case Action.ASSIGN:
                value = "assign";
                break;
            // An unknown code such as 0 or 6 is written as "evaluate", so it reads back as a
            // different type.
            default:
                value = "evaluate";
                break;
        }
        setOneAttribute(elem, "type", value);
        
        /*
         * Set the addToReturnList attribute
         */
        value = String.valueOf(action.shouldAssertedObjectBeAddedToList());
		setOneAttribute(elem, "addtoreturnlist", value);

    }

    /**
     *  sets a single attribute on the provided element
     * @param    element
     * @param    name
     * @param    value
     */
    private void setOneAttribute(Element element, String name, String value) {
    	// Null becomes an empty attribute, so every attribute is always present in the output.
    	if(value != null) {
    		element.setAttribute(name, value);
    	} else {
    		element.setAttribute(name, "");
    	}
    }




} // End class ActionConversionHandler
