/*
 * Converts a Project to and from a DOM "project" element. Writing goes through addChildElements,
 * which appends text-only children in a fixed order through appendTextChildElement and
 * appendTextGrandChildElement, then the nested ruleset, supported-locales and propertyset groups.
 * Reading walks only the element's direct children and dispatches on tag name, either to a Project
 * setter or to the ruleset, locale and property helpers. The two directions share the tag names
 * and the static printMessage flag, so the normalize warning prints at most once per class load
 * across all instances.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Project;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ProjectConversionHandler extends AbstractConversionHandler 
{

	private static String targetClassname = "com.melsanix.qrules.rom.Project";

	private static String targetElementName = "project";
	/**
	 * Shared by every instance and cleared after the first failed normalize, so later failures are
	 * silent.
	 */
	private static boolean printMessage = true;

	public ProjectConversionHandler() {
		// Registers the "project" tag and the Project class name with the base handler.
		super(targetElementName, targetClassname);
	}

	/*
	 * Version number always written to the project file.
	 */
	private static final String VERSION_NUMBER = "3.0";

	/*
	 * Appends the project data as child elements of elem.
	 */
	private void addChildElements(
		Project project,
		Object2ElementConversionContext context,
		Element elem) 
	{
		String prjName = project.getName();
		// Each append returns the same parent, so reassigning elem keeps it on the project
		// element. The order of these calls is the order of the children in the output.
		elem = appendTextChildElement("prj-name", context, elem, prjName);
		
		
		String prjGuid = project.getGUID();
		elem = appendTextChildElement("prj-guid", context, elem, prjGuid);
		
		project.getVersionNumber();  
		// The constant is always written, not the project's own version. A file read with another
		// version is therefore written back as "3.0".
		elem = appendTextChildElement("prj-version", context, elem, VERSION_NUMBER);
		
		String prjAuthor = project.getAuthorName();
		elem = appendTextChildElement("prj-author", context, elem, prjAuthor);
		
		String prjComment = project.getProjectComment();
		elem = appendTextChildElement("prj-comment", context, elem, prjComment);
		
		String prjClasspath = project.getProjectClasspath();
		elem = appendTextChildElement("prj-classpath", context, elem, prjClasspath);
		
		
		String resourcePIN = project.getResourcePIN();
		// Omitted when null or empty. The reader also ignores an empty resource-pin, so an absent
		// pin and an empty one read back the same way.
		if ((resourcePIN != null) && (resourcePIN.length() != 0)) {
			elem = appendTextChildElement("resource-pin", context, elem, resourcePIN);
		}
		
		String viewingRuleset = project.getViewingRuleset();
		elem = appendTextChildElement("viewing-ruleset", context, elem, viewingRuleset);

		String viewingLocale = project.getViewingLocale();
		elem = appendTextChildElement("viewing-locale", context, elem, viewingLocale);

		// <ruleset></ruleset>
		String[] orderedTag = {"ruleset-name", "ruleset-guid", "ruleset-type", "ruleset-comment"};
		String[] rulesetNames = project.getRulesetNames();
		Map rulesetVsGuid = project.getRulesetNameVsGuid();
		Map rulesetVsComment = project.getRulesetNameVsComment();
		Map rulesetVsType = project.getRulesetNameVsType();

		// One ruleset element is written per name, with its children in orderedTag order, because
		// the HashMap keeps no order. For example, name "A" with guid "g1" and no comment entry
		// gives ruleset-name A, ruleset-guid g1, the mapped type and an empty ruleset-comment,
		// since a missing map entry is null and null is written as "".
		for(int i = 0; i < rulesetNames.length; ++i) {
			Map tagVsValue = new HashMap(3);
			String rulesetName = rulesetNames[i];
			tagVsValue.put("ruleset-name", rulesetName);
			// guid 
			String rulesetGuid = (String) rulesetVsGuid.get(rulesetName);
			tagVsValue.put("ruleset-guid", rulesetGuid);
			
			// type
			String rulesetType = (String) rulesetVsType.get(rulesetName);
			tagVsValue.put("ruleset-type", rulesetType);

			// comment
			String rulesetComment = (String) rulesetVsComment.get(rulesetName);
			tagVsValue.put("ruleset-comment", rulesetComment);
			
			Element rulesetElement = context.createElement("ruleset");

			elem = appendTextGrandChildElement(context, elem, rulesetElement, tagVsValue, orderedTag);
		}

		// <supported-locales>
		List supportedLocaleList = project.getSupportedLocalesList();
		// Always written, even when the locale list is empty.
		Element supportedLocalesElement = context.createElement("supported-locales");
		for(int i = 0; i < supportedLocaleList.size(); ++i) {
			Locale locale = (Locale)supportedLocaleList.get(i);
			// Uses Locale.toString, so a locale with language "en" and country "US" is written as
			// en_US.
			supportedLocalesElement = appendTextChildElement("locale", context, supportedLocalesElement, locale.toString());

		}
		elem.appendChild(supportedLocalesElement);

		// <propertyset>
		Enumeration enumeration = project.propertyNames();
		// With no properties, no propertyset element is written. This early return skips nothing
		// else because propertyset is the last child.
		if(!enumeration.hasMoreElements()) return;
		Element propertySet = context.createElement("propertyset");
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			String value = project.getProperty(name);
			if (value != null) {
				project.setProperty(name, value);

			}  
			Element propertyElem = context.createElement("property");
			propertyElem.setAttribute("name", name);
			propertyElem.setAttribute("value", value);
			propertySet.appendChild(propertyElem);
		}
		elem.appendChild(propertySet);
	}

	/**
	 * Every element child is taken as a property, whatever its tag. DOM getAttribute gives "" for
	 * a missing attribute, so a missing name or value is stored as "".
	 */
	private void addPropertySetToProject(
		Element element,
		Project project) 
	{
		NodeList propertyList = element.getChildNodes();
		for(int i = 0; i < propertyList.getLength(); ++i) {
			Node pNode = propertyList.item(i);
			if (pNode instanceof Element) {
				Element property = (Element) pNode;
				String name = property.getAttribute("name");
				String value = property.getAttribute("value");
				project.setProperty(name, value);
			}
		}
	}

	/**
	 * Appends a text node child element.
	 *
	 * @param context Object2ElementConversionContext
	 * @param parent Element parent under which new node is appended.
	 * @param nodeValue String. value of the node.
	 *
	 * @return Element parent Element.
	 */
	private Element appendTextChildElement(
		String tagName,
		Object2ElementConversionContext context,
		Element parent,
		String nodeValue) 
	{
		Element element = context.createElement(tagName);
		// Null is written as empty text, so the child element always exists.
		if(nodeValue == null) nodeValue = "";
		Text textElement = context.createTextNode(nodeValue);
		element.appendChild(textElement);
		try {
			// Normalize merges adjacent text nodes and drops empty ones, so an empty value leaves
			// an element with no child, which getElementValue later reads as null. Any Throwable
			// is swallowed and building continues.
			element.normalize();
		}catch(Throwable e) {
			if( printMessage ) {
				System.out.println("QuickRules INFO: Continuning without normalizing");
				printMessage = false;
			}
		}

		parent.appendChild(element);
		try {
			parent.normalize();
		}catch(Throwable e) {
			if( printMessage ) {
				System.out.println("QuickRules INFO: Continuning without normalizing");
				printMessage = false;
			}
		}
		return parent;
	}

	/**
	 * Appends one text child per tag in orderedTag to parent, then appends
	 * parent to grandParent.
	 *
	 * @return Element grandParent Element.
	 */
	private Element appendTextGrandChildElement(
		Object2ElementConversionContext 	context,
		Element 							grandParent,
		Element 							parent,
		Map 								tagVsValue,
		String[] 							orderedTag) 
	{

		// A tag with no entry in tagVsValue is written as an empty element.
		for(int i = 0 ; i < orderedTag.length; ++i) {
			String tagName = orderedTag[i];
			String tagValue = (String) tagVsValue.get(tagName);
			parent = appendTextChildElement(tagName, context, parent, tagValue);
		}
		grandParent.appendChild(parent);
		try {
			grandParent.normalize();
		}catch(Throwable e) {
			if( printMessage ) {
				System.out.println("QuickRules INFO: Continuning without normalizing");
				printMessage = false;
			}
		}
		return grandParent;
	}
	/*
	 * @see ConversionHandler#convertToElement(Object, Object2ElementConversionContext)
	 */
	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context) 
	{
		Project project = (Project) object;

		Element elem = context.createElement(targetElementName);
		addChildElements(project, context, elem);

		return elem;
	}

	/*
	 * @see ConversionHandler#convertToObject(Element, Element2ObjectConversionContext)
	 */
	public Object convertToObject(
		Element element,
		Element2ObjectConversionContext context) 
	{
		// createNewObject always returns a new Project here, so no null check is needed before
		// filling it.
		Project project = createNewObject(context);
		// version inconsistency is not checked.
		enumerateChildren(element, context, project);
		return project;
	}


	/**
	 * Creates new Project object.
	 *
	 * @param context Element2ObjectConversionContext
	 *
	 * @return Project instance
	 */
	private Project createNewObject(Element2ObjectConversionContext context) 
	{
		// Built with new rather than through the context, so the context argument is not used.
		Project project = new Project();

		return project;
	}


	/**
	 * Retrieve children Elements from element and call setter method on
	 * the project object.
	 *
	 * @param context Element2ObjectConversionContext
	 */
	private void enumerateChildren(
		Element element,
		Element2ObjectConversionContext context,
		Project project) 
	{
		NodeList nodeList = element.getChildNodes();

		for(int i=0; i < nodeList.getLength(); ++i) 
		{
			Node node = nodeList.item(i);

			if (node instanceof Element) 
			{
				// invoke set methods on project with param nodeValue;
				String value = getElementValue((Element)node);
				// Elements with no child nodes give null and are skipped, which leaves the
				// project's defaults. Container elements such as ruleset pass this check because
				// their first child, whether whitespace text or an element, yields "".
				if(value != null) 
				{
					String nodeValue = value.trim();
					// Tag matching is exact and case-sensitive, and unknown tags are ignored. A
					// repeated scalar tag calls its setter again, so the last one wins. Each
					// ruleset element adds one ruleset.
					if(node.getNodeName().equals("prj-name")) 
					{
						project.setName(nodeValue);
					}else if(node.getNodeName().equals("prj-guid")) 
					{
						project.setGUID(nodeValue);
					}else if(node.getNodeName().equals("prj-version")) 
					{
						project.setVersionNumber(nodeValue);
					}else if(node.getNodeName().equals("prj-author")) 
					{
						project.setAuthorName(nodeValue);
					}else if(node.getNodeName().equals("prj-comment")) 
					{
						project.setProjectComment(nodeValue);
					}else if(node.getNodeName().equals("prj-classpath")) 
					{
						project.setProjectClasspath(nodeValue);
					}else if(node.getNodeName().equals("viewing-ruleset")) 
					{
						project.setViewingRuleset(nodeValue);
					}else if(node.getNodeName().equals("viewing-locale")) 
					{
						project.setViewingLocale(nodeValue);
					}else if(node.getNodeName().equals("ruleset")) 
					{
						setRulesetsAttributeToProject((Element)node, project);	
					}else if(node.getNodeName().equals("supported-locales")) 
					{
						setSuportedLocalesToProject((Element)node, project);
					}else if(node.getNodeName().equals("propertyset")) 
					{
						addPropertySetToProject((Element)node, project); 
					}else if (node.getNodeName().equals("resource-pin")) 
					{
						// nodeValue is never null at this point, so only the empty case matters
						// here.
						if ((nodeValue != null) && (nodeValue.length() != 0)) 
						{
							project.setResourcePIN(nodeValue);
						}
					}
				}
			}
		}
	}

	private String getElementValue(Element element) 
	{
		Node firstChild = element.getFirstChild();
		// Returns null for an element with no children and "" when the first child holds no text,
		// such as a child element. Only the first child is read, so text split across several
		// nodes is truncated.
		if (firstChild == null) return null;
		String value = firstChild.getNodeValue();
		return (value == null) ? "" : value.trim();
	}

	private void setRulesetsAttributeToProject(
		Element element,
		Project project) 
	{
		NodeList rulesetChildList = element.getChildNodes();
		String rulesetName = null;
		String rulesetGuid = null;
		String rulesetType = null;
		// Defaults to "" when there is no ruleset-comment child. An empty ruleset-comment element
		// instead sets it to null through getElementValue.
		String rulesetComment = "";
		for(int j=0; j < rulesetChildList.getLength(); ++j) 
		{
			Node rulesetChild = rulesetChildList.item(j);
			if (rulesetChild instanceof Element) 
			{
				String nodeValue = getElementValue((Element)rulesetChild);
				if(rulesetChild.getNodeName().equals("ruleset-name")) 
				{
					rulesetName = nodeValue;
				}
				else if(rulesetChild.getNodeName().equals("ruleset-guid")) 
				{
					rulesetGuid = nodeValue;
				}
				else if(rulesetChild.getNodeName().equals("ruleset-type")) 
				{
					rulesetType = nodeValue;
				}
				else if(rulesetChild.getNodeName().equals("ruleset-comment")) 
				{
					rulesetComment = nodeValue;
				}
			}
		}

		// A ruleset whose name or guid is missing or empty is dropped without notice. The type may
		// still be null.
		if(rulesetName != null && rulesetGuid != null) 
		{
			project.addRuleset(rulesetName, rulesetGuid, rulesetType, rulesetComment);
		}

	}

	private void setSuportedLocalesToProject(
		Element element,
		Project project) 
	{
		NodeList supportedLocalesChildList = element.getChildNodes();
		for(int j=0; j < supportedLocalesChildList.getLength(); ++j) 
		{
			Node localeChild = supportedLocalesChildList.item(j);
			if (localeChild instanceof Element) 
			{
				String nodeValue = getElementValue((Element)localeChild);
				if(localeChild.getNodeName().equals("locale")) {
					// Every locale child is passed on, with its text trimmed, including null for
					// an empty element.
					project.addLocale(nodeValue);
				}

			}
		}

	}

}
