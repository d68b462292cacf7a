/*
 * Converts a Ruleset to and from a DOM element named "ruleset". Writing goes through
 * convertToElement: it sets the ruleset's attributes, then appends child elements in a fixed
 * order, and context.convertObject turns each child object into its own element. Reading goes
 * through convertToObject: it creates an instance through the context, copies the attributes back,
 * and asks the context to convert all child elements at once before adding them to the ruleset by
 * element name. The static printMessage flag is shared by every instance of this handler.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.engine.DuplicateEntityException;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.Variable;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class RulesetConversionHandler extends AbstractConversionHandler
{
/**
 * Passed to the superclass and also used by createNewObject, so this name must stay the fully
 * qualified class that the context can instantiate.
 */
static final private String targetClassname = "com.melsanix.qrules.rom.Ruleset";
static final private String targetElementName = "ruleset";
/**
 * Static, so the first normalize failure in any instance turns the message off for all instances
 * for the rest of the class's lifetime.
 */
static private boolean printMessage = true;

public RulesetConversionHandler()
{
	super(targetElementName, targetClassname);
}
/**
 * Adds the child elements for the given object
 */
private void addChildElements(Ruleset ruleset, Object2ElementConversionContext context, Element elem)
{
	// The order of these blocks fixes the order of children in the written element; reading groups
	// children by element name, so it does not depend on this order.
	Iterator variables = ruleset.getVariables();
	while(variables.hasNext())
	{
		Variable variable = (Variable)variables.next();
		Element variableElement = (Element)context.convertObject(variable);
		elem.appendChild(variableElement);
	}

	Iterator actionrules = ruleset.getActionRules();
	while(actionrules.hasNext())
	{
		ActionRule actionRule = (ActionRule)actionrules.next();
		Element actionRuleElement = (Element)context.convertObject(actionRule);
		elem.appendChild(actionRuleElement);
	}

	List tasks = ruleset.getTasks();
	for (int i = 0; i < tasks.size(); i++)
	{
		Task task = (Task) tasks.get(i);
		Element taskElement = (Element)context.convertObject(task);
		elem.appendChild(taskElement);
	}
	
	List decisions = ruleset.getDecisions();
	for (int i = 0; i < decisions.size(); i++)
	{
		Decision decision = (Decision) decisions.get(i);
		Element decisionElement = (Element)context.convertObject(decision);
		elem.appendChild(decisionElement);
	}

	List flows = ruleset.getFlows();
	for (int i = 0; i < flows.size(); i++)
	{
		Flow flow = (Flow) flows.get(i);
		Element flowElement = (Element)context.convertObject(flow);
		elem.appendChild(flowElement);
	}

	String resourcePIN = ruleset.getResourcePIN();
	// A null or empty PIN writes no resource-pin element at all, so reading the element back
	// leaves the ruleset's PIN unset.
	if ((resourcePIN != null) && (resourcePIN.length() != 0))
	{
		Element childElem = context.createElement("resource-pin");
		Text textElement = context.createTextNode(resourcePIN);
		childElem.appendChild(textElement);
		// Any Throwable is swallowed here; if childElem.normalize() throws, the append below never
		// runs and the resource-pin element is dropped from the output.
		try
		{
			childElem.normalize();
			elem.appendChild(childElem);
			elem.normalize();
		}
		catch (Throwable e)
		{
			if (printMessage)
			{
				System.out.println("QuickRules INFO: Continuning without normalizing");
				printMessage = false;
			}
		}
	}

	List tableList = ruleset.getDecisionTableList();
	for (int i = 0; i < tableList.size(); i++)
	{
		DecisionTable table = (DecisionTable)tableList.get(i);
		Element tableElem = (Element)context.convertObject(table);
		elem.appendChild(tableElem);
	}

	Iterator mutexrules = ruleset.getMutexRules();
	while(mutexrules.hasNext())
	{
		MutexRule mutexRule = (MutexRule)mutexrules.next();
		Element mutexRuleElement = (Element)context.convertObject(mutexRule);
		elem.appendChild(mutexRuleElement);
	}

	// Unlike the PIN and the property set, the date and time element is appended unconditionally.
	EffectiveDateAndTime dateAndTime = ruleset.getEffectiveDateAndTime();
	Element dateAndTimeElement = (Element)context.convertObject(dateAndTime);
	elem.appendChild(dateAndTimeElement);

	// Copying into a Properties keeps only names that have a non-null value, so a ruleset with no
	// usable properties writes no propertyset element.
	Properties props = new Properties();

	Enumeration  enumeration = ruleset.propertyNames();
	while (enumeration.hasMoreElements())
	{
		String name = (String) enumeration.nextElement();
		String value = ruleset.getProperty(name);
		if (value != null)
			props.setProperty(name, value);
	}

	if (props.size() > 0)
	{
		Element propertySetElem = (Element)context.convertObject(props);
		elem.appendChild(propertySetElem);
	}
}

/**
 * Converts a ruleset to XML DOM Element
 */
public Element convertToElement(Object obj, Object2ElementConversionContext context)
{
	// Attributes are set before children are appended, so the child conversions run on an element
	// that already carries them.
	Ruleset ruleset = (Ruleset)obj;
	Element elem = context.createElement(targetElementName);
	setAttributes(ruleset, context, elem);
	addChildElements(ruleset, context, elem);
	return elem;
}

/**
 * Converts a DOM Element to business object
 */
public Object convertToObject(Element elem, Element2ObjectConversionContext context)
{
	// A failed instantiation yields null, which is returned at once without reading any attributes
	// or children.
	Ruleset ruleset = createNewObject(context);
	if (ruleset == null)
		return ruleset;

	handleAttributes(elem, context, ruleset);
	enumerateChildren(elem, context, ruleset);
	return ruleset;
}

private Ruleset createNewObject(Element2ObjectConversionContext context)
{
	Ruleset obj = null;
	try
	{
		// InstantiationException is swallowed, which leaves obj null; convertToObject relies on
		// that null.
		obj = (Ruleset)context.createNewInstance(targetClassname);
	}
	catch(InstantiationException e)
	{
	}
	return obj;
}

/**
 * Enumerates through children of the XML DOM Element that represents the business object
 */
private void enumerateChildren(Element elem, Element2ObjectConversionContext context, Ruleset ruleset)
{
	// Every child element is converted once here, and each getObjects call below then picks the
	// converted objects by element name.
	ChildObjectsIterator iterator = context.convertChildren(elem);
	List variables = iterator.getObjects("variable");

	for (int i = 0; i < variables.size(); i++)
	{
		Variable variable = (Variable)variables.get(i);
		ruleset.addVariable(variable);
	}

	List actionrules = iterator.getObjects("actionrule");
	for (int i = 0; i < actionrules.size(); i++)
	{
		ActionRule actionrule = (ActionRule)actionrules.get(i);
		ruleset.addActionRule(actionrule);
	}

	List tasks = iterator.getObjects("task");
	for (int i = 0; i < tasks.size(); i++)
		ruleset.addTask((Task)tasks.get(i));

	List decisions = iterator.getObjects("decision");
	for (int i = 0; i < decisions.size(); i++)
		ruleset.addDecision((Decision)decisions.get(i));

	List flows = iterator.getObjects("flow");
	for (int i = 0; i < flows.size(); i++)
		ruleset.addFlow((Flow)flows.get(i));

	List decisionTables = iterator.getObjects("decisiontable");
	for(int i = 0; i < decisionTables.size(); i++)
	{
		DecisionTable table =  (DecisionTable)decisionTables.get(i);
		// A duplicate table only prints a stack trace; that table is skipped and the remaining
		// tables are still added.
		try
		{
			ruleset.addDecisionTable(table);
		}
		catch(DuplicateEntityException dee)
		{
			dee.printStackTrace();
		}
	}

	List mutexrules = iterator.getObjects("mutexrule");
	for (int i = 0; i < mutexrules.size(); i++)
	{
		MutexRule mutexrule = (MutexRule)mutexrules.get(i);
		ruleset.addMutexRule(mutexrule);
	}

	List datesandtimes = iterator.getObjects("effectivedateandtime");
	// Every effectivedateandtime child is added in turn, although writing produces only one.
	for (int i = 0; i < datesandtimes.size(); i++)
	{
		EffectiveDateAndTime dateAndTime = (EffectiveDateAndTime)datesandtimes.get(i);
		ruleset.addEffectiveDateAndTime(dateAndTime);
	}

	List propertysets = iterator.getObjects("propertyset");
	// Property sets are applied in order, so a name that appears in a later set overwrites the
	// value from an earlier one.
	for (int i = 0; i < propertysets.size(); i++)
	{
		Properties props = (Properties)propertysets.get(i);
		Enumeration  enumeration = props.propertyNames();
		while (enumeration.hasMoreElements())
		{
			String name = (String) enumeration.nextElement();
			String value = props.getProperty(name);
			ruleset.setProperty(name, value);
		}
	}

	// getElementsByTagName searches all descendants, not only direct children, and only the first
	// match in document order is used.
	NodeList childElements = elem.getElementsByTagName("resource-pin");
	Node node = childElements.item(0);
	if (node != null)
	{
		// Only the first child node is read and then trimmed, so text "  P7 " is stored as "P7",
		// while whitespace-only text leaves the PIN unset.
		Node textNode = node.getFirstChild();
		// an empty resource-pin element has no text child
		String nodeValue = (textNode != null) ? textNode.getNodeValue() : null;
		if (nodeValue != null)
		{
			nodeValue = nodeValue.trim();
			if (nodeValue.length() != 0)
			{
				ruleset.setResourcePIN(nodeValue);
			}
		}
	}
}

/**
 * Handles the attributes for the business object
 */
private void handleAttributes(Element elem, Element2ObjectConversionContext context, Ruleset ruleset)
{
	// DOM getAttribute returns an empty string for a missing attribute, so absent attributes set
	// "" rather than null.
	String groupingReason = elem.getAttribute("groupingreason");
	ruleset.setGroupingreason(groupingReason);
	
	String effectiveDate = elem.getAttribute("effectivedate");
	ruleset.setEffectivedate(effectiveDate);
	
	String expirationDate = elem.getAttribute("expirationdate");
	ruleset.setExpirationdate(expirationDate);
	
	String name = elem.getAttribute("name");
	ruleset.setName(name);
	
	String aliasSetName = elem.getAttribute("aliasname");
	ruleset.setAliasSetName(aliasSetName);
	
	String varAliasSetName = elem.getAttribute("varaliasname");
	ruleset.setVarAliasSetName(varAliasSetName);
	
	String persistentAttr = elem.getAttribute("persistent");
	// new Boolean(String) is true only for "true" in any case; a missing attribute gives "" and so
	// false.
	Boolean persistent = new Boolean(persistentAttr);
	ruleset.setPersistent(persistent);

	String activateAttr = elem.getAttribute("activatehigherpriorityrule");
	Boolean activateHigherPriorityRule = new Boolean(activateAttr);
	ruleset.setActivateHigherPriorityRule(activateHigherPriorityRule);

	String projectName = elem.getAttribute("projectname");
	ruleset.setProjectName(projectName);

	ruleset.setMainFlowName(DOMHelper.getStringAttribute(elem, "mainflowname"));
	ruleset.setMainFlowGuid(DOMHelper.getStringAttribute(elem, "mainflowguid"));

	String usesGlobalAttr = elem.getAttribute("usesglobal");
	Boolean usesGlobal = new Boolean(usesGlobalAttr);
	ruleset.setUsesGlobal(usesGlobal);
	String guid = elem.getAttribute("guid");
	ruleset.setGUID(guid);
	String versionAttr = elem.getAttribute("version");
	// A missing attribute comes back as "", which fails parseInt; the exception is caught and the
	// version stays 1. For example "3" gives 3, while "" or "x" gives 1.
	int ver = 1; // default version is 1
	try
	{
		if (versionAttr != null)
			ver = Integer.parseInt(versionAttr);
	}
	catch(NumberFormatException nfe)
	{
	}
	ruleset.setVersion(ver);

	String type = elem.getAttribute("type");
	// Only the exact string "FlowRuleset" keeps the flow type; any other value, including a
	// missing attribute, becomes SimpleRuleset.
	if ("FlowRuleset".equals(type))
		ruleset.setType("FlowRuleset");
	else
		ruleset.setType("SimpleRuleset");
}

/**
 * Sets the attributes for the XML DOM Element that represents the business object
 */
private void setAttributes(Ruleset ruleset, Object2ElementConversionContext context, Element elem)
{
	// Each attribute goes through setOneAttribute, which writes "" for null, so these attributes
	// are present even when unset.
	String groupingReason = ruleset.getGroupingreason();
	setOneAttribute(elem, "groupingreason", groupingReason);

	String expirationDate = ruleset.getExpirationdate();
	setOneAttribute(elem, "expirationdate", expirationDate);
	
	String effectiveDate = ruleset.getEffectivedate();
	setOneAttribute(elem, "effectivedate", effectiveDate);
	
	String name = ruleset.getName();
	setOneAttribute(elem, "name", name);
	
	String aliasSetName = ruleset.getAliasSetName();
	setOneAttribute(elem, "aliasname", aliasSetName);
	
	String varAliasSetName = ruleset.getVarAliasSetName();
	setOneAttribute(elem, "varaliasname", varAliasSetName);
	
	String persistent = String.valueOf(ruleset.isPersistent());
	setOneAttribute(elem, "persistent", persistent);

	String activateHigherPriorityRule = String.valueOf(ruleset.canActivateHigherPriorityRule());
	setOneAttribute(elem, "activatehigherpriorityrule", activateHigherPriorityRule);

	// String.valueOf turns a null project name into the text "null", which is then read back as
	// the project name "null".
	String projectName = String.valueOf(ruleset.getProjectName());
	setOneAttribute(elem, "projectname", projectName);

	DOMHelper.setAttribute(elem, "mainflowname", ruleset.getMainFlowName());
	DOMHelper.setAttribute(elem, "mainflowguid", ruleset.getMainFlowGuid());

	String usesGlobal = String.valueOf(ruleset.usesGlobal());
	setOneAttribute(elem, "usesglobal", usesGlobal);
	String guid = ruleset.getGUID();
	setOneAttribute(elem, "guid", guid);
	int verNum = ruleset.getVersion();
	String version = Integer.toString(verNum);
	setOneAttribute(elem, "version", version);
	
	String type = ruleset.getType();
	setOneAttribute(elem, "type", type);
}


/**
 * A null value is written as an empty attribute, and handleAttributes reads that back as "", so
 * null does not survive a round trip.
 */
private void setOneAttribute(Element elem, String name, String value)
{
	if (value != null)
		elem.setAttribute(name, value);
	else
		elem.setAttribute(name, "");
}

}
