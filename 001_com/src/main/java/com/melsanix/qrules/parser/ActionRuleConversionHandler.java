/*
 * Converts an ActionRule to and from an "actionrule" DOM element. Writing sets the scalar
 * attributes first and then appends children: preconditions, LHS facts, RHS actions, the effective
 * date and time, and an optional propertyset. Reading obtains the instance from the context,
 * copies the attributes as raw strings, and then routes each converted child to the matching
 * ActionRule adder by its element name. Priority and subpriority numbers are written as words for
 * a few fixed values, and the setters receive those strings back when the element is read.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.XmlAction;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

public class ActionRuleConversionHandler extends AbstractConversionHandler {
    private static String targetClassname = "com.melsanix.qrules.rom.ActionRule";
    private static String targetElementName = "actionrule";

    public ActionRuleConversionHandler() {
        super(targetElementName, targetClassname);
    }

    /**
     * Child order here is preconditions, facts, actions, date and time, then properties;
     * enumerateChildren dispatches by element name, so reading does not depend on this order.
     */
    private void addChildElements(ActionRule actionrule, Object2ElementConversionContext context, Element elem) {


        /* Deal with the preconditions  */
        List preconditions = actionrule.getPreconditions();
        for (int i=0; i<preconditions.size(); i++) {
            Precondition precondition = (Precondition)preconditions.get(i);
            Element preconditionElem = context.convertObject(precondition);
            elem.appendChild(preconditionElem);
        }

        /*
         *  Deal with facts. We don't need to know if these are ands, ors or
         *   simple facts.
         */
        List lhs = actionrule.getLHS();
        for (int i=0; i<lhs.size(); i++) {
            Fact fact = (Fact)lhs.get(i);
            Element factElem = context.convertObject(fact);
            elem.appendChild(factElem);
        }


        /*
         * Deal with Actions
         */
        List rhs = actionrule.getRHS();
        // RHS items are kept as plain Object because the list can hold Action, XmlAction or
        // RefAction entries (see enumerateChildren), and each is handed to the context as it is.
        for (int i=0; i<rhs.size(); i++) {
            Object rhsItem = rhs.get(i);
            Element rhsElem = context.convertObject(rhsItem);
            elem.appendChild(rhsElem);
        }

        // now the *effectiveDateAndTime* element
        EffectiveDateAndTime  effectiveDateAndTime = actionrule.getEffectiveDateAndTime();
        // Unlike the property set below, this child is always converted and appended, with no null
        // or emptiness test.
        Element effectiveDateAndTimeElem = context.convertObject(effectiveDateAndTime);
        elem.appendChild(effectiveDateAndTimeElem);


        /*
         * Now we'll deal with properties. Build a Properties object based on the
         *  property names & values of the actionrule instance.
         */
        Properties props = new Properties();

        // Collects name/value pairs into a Properties so the whole set becomes one propertyset
        // child element.
        Enumeration enumeration = actionrule.propertyNames();
        while (enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();
            String value = actionrule.getProperty(name);
            // Null values are skipped because Properties, as a Hashtable, throws
            // NullPointerException on a null value.
            if (value != null) {
                props.setProperty(name, value);
            }
        }

        // With no non-null properties no propertyset element is written; on reading, its absence
        // simply sets no properties.
        if (props.size() > 0) {
            Element propertySetElem = context.convertObject(props);
            elem.appendChild(propertySetElem);
        }
    }

    /**
     * Converts a actionrule object instance to an element.
     *
     * @param object the object instance from which to create the element
     * @param context the context providing the services for this conversion
     */
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
        ActionRule actionrule = (ActionRule)object;

         Element elem = context.createElement(targetElementName);
        /*
         * Using Attributes
         */
        setAttributes(actionrule, context, elem);

        /* Adds other children elems */
        addChildElements(actionrule, context, elem);

        return elem;
	}

 /**
     * Converts an element to rule object instance.
     *
     * @param element the element from which to create a rule object instance
     * @param context the context providing the services for this conversion
     */
    public Object convertToObject(Element element, Element2ObjectConversionContext context) {
        // createNewObject yields null when the context cannot instantiate the class, and then the
        // attributes and children are skipped and null is returned to the caller.
        ActionRule actionrule = createNewObject(context);
        if (actionrule == null) {
            return actionrule;
        }

        /*
         * Now deal with the attributes
         */
        handleAttributes(element, context, actionrule);
        /*
         * Now deal with child elements 
         */
        enumerateChildren(element, context, actionrule);

        return actionrule;
    }

    //////////////////////////////////////// private methods /////////////////////////////////////////

    private ActionRule createNewObject(Element2ObjectConversionContext context) {
        ActionRule obj = null;

        try {
            obj = (ActionRule)context.createNewInstance(targetClassname);
        }
        catch (InstantiationException e) {
        }

        return obj;
    }

    /**
     * private method
     */
    private void enumerateChildren(Element element, Element2ObjectConversionContext context, ActionRule actionrule) {
        // The context converts every child element up front; the loop below only sorts the
        // resulting objects by the name of their source element.
        ChildObjectsIterator iterator = context.convertChildren(element); // returns a ChildObjectsIterator

		
        // Entries are visited in document order; an entry whose element name matches no branch is
        // ignored without error.
        while (iterator.hasMoreEntries()) {
            ChildObjectsIterator.Entry entry = iterator.getNextEntry();
            String childName = entry.getElementName();
            if (childName.equals("precondition")) {
                Precondition precondition = (Precondition)entry.getObject();
                actionrule.addPrecondition(precondition);
            }
            else if (childName.equals("simplefact") || childName.equals("orfact") || childName.equals("andfact")) {
                Fact fact = (Fact)entry.getObject();
                actionrule.addFact(fact);
            }
            else if (childName.equals("action")) {
                Action action = (Action)entry.getObject();
                actionrule.addAction(action);
                 }
            else if (childName.equals("xmlaction")) {
                XmlAction action = (XmlAction)entry.getObject();
                actionrule.addXmlAction(action);
                 }
            else if (childName.equals("refaction")) {
                RefAction raction = (RefAction)entry.getObject();
                actionrule.addRefAction(raction);
            }
            else if (childName.equals("effectivedateandtime")) {
                // Each effectivedateandtime child is passed on; when several are present,
                // addEffectiveDateAndTime is called once for each of them.
                EffectiveDateAndTime effectiveDateAndTime = (EffectiveDateAndTime)entry.getObject();
                actionrule.addEffectiveDateAndTime(effectiveDateAndTime);
            }
            else if (childName.equals("propertyset")) {

                         Properties props = (Properties)entry.getObject();
                         // propertyNames also lists keys that come from any defaults of the
                         // Properties object, so those are copied onto the rule too.
                         Enumeration enumeration = props.propertyNames();
                         while (enumeration.hasMoreElements()) {
                             String name = (String)enumeration.nextElement();
                             String value = props.getProperty(name);
                         actionrule.setProperty(name, value);
                       }
            }

        }


    }

    /**
     * private method
     */
    private void handleAttributes(Element element, Element2ObjectConversionContext context, ActionRule actionrule) {

		// DOM getAttribute returns an empty string for a missing attribute, so each setter below
		// receives "" rather than null when the attribute is absent.
		String name = element.getAttribute("name");
		actionrule.setName(name);

		String status = element.getAttribute("status");
		actionrule.setStatus(status);

		String creationdate = element.getAttribute("creationdate");
		actionrule.setCreationdate(creationdate);

		String effectivedate = element.getAttribute("effectivedate");
		actionrule.setEffectivedate(effectivedate);

		String expirationdate = element.getAttribute("expirationdate");
		actionrule.setExpirationdate(expirationdate);

		String updatedate = element.getAttribute("updatedate");
		actionrule.setUpdatedate(updatedate);

		String history = element.getAttribute("history");
		actionrule.setHistory(history);

		// The raw text is passed on, which may be a word such as "high" or a number, because
		// setAttributes writes either form.
		String priority = element.getAttribute("priority");
		actionrule.setPriority(priority);

		String subpriority = element.getAttribute("subpriority");
		actionrule.setSubPriority(subpriority);

		String guid = element.getAttribute("guid");
		actionrule.setGUID(guid);

    }

   /**
     *           Set the attributes on this element
     * @param    actionrule
     * @param    context
     * @param    elem
     */
    private void setAttributes(ActionRule actionrule, Object2ElementConversionContext context, Element elem) {
        String str;
		str = actionrule.getName();
		setOneAttribute(elem, "name", str);

        str = actionrule.getStatus();
		setOneAttribute(elem, "status", str);

        str = actionrule.getCreationdate();
		setOneAttribute(elem, "creationdate", str);

        str = actionrule.getEffectivedate();
		setOneAttribute(elem, "effectivedate", str);

        str = actionrule.getExpirationdate();
		setOneAttribute(elem, "expirationdate", str);

        str = actionrule.getUpdatedate();
		setOneAttribute(elem, "updatedate", str);

        str = actionrule.getHistory();
		setOneAttribute(elem, "history", str);

        /* Map number to display text */
        int pri = actionrule.getPriority();
        // Example: 75000 is written as "high", while 60000 matches no named level and is written
        // as "60000".
        if (pri == 100000) {
            str = "maximum";
        } else if (pri == 75000) {
            str = "high";
        } else if (pri == 50000) {
            str = "medium";
        } else if (pri == 25000) {
            str = "low";
        } else if (pri == 0) {
            str = "minimum";
        } else {
            str = String.valueOf(pri);
        }
        setOneAttribute(elem, "priority", str);

        /* Map number to display text */
        int sub = actionrule.getSubPriority();
        // Example: 50 becomes "default" and 1 becomes "minimum"; any other value, such as 7, is
        // written as its digits.
        if (sub == 100) {
            str = "maximum";
        } else if (sub == 1) {
            str = "minimum";
        } else if (sub == 50) {
            str = "default";
        } else {
            str = String.valueOf(sub);
        }
        setOneAttribute(elem, "subpriority", str);

        str = actionrule.getGUID();
		setOneAttribute(elem, "guid", str);

    }

    /**
     *  sets a single attribute on the provided element
     * @param    element
     * @param    name
     * @param    value
     */
    private void setOneAttribute(Element element, String name, String value) {
		// A null value is written as an empty attribute, so every attribute is always present and
		// a null comes back as "" after a round trip.
		if(value != null) {
			element.setAttribute(name, value);
		} else {
			element.setAttribute(name, "");
		}
    }


} // End class ActionRuleConversionHandler
