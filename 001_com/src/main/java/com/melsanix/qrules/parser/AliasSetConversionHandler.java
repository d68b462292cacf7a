/*
 * Two-way DOM conversion for the root "aliasSet" element. Writing sets the name, guid, projectname
 * and languagecode attributes, with null written as an empty string. It then appends children in a
 * fixed order: class elements built inline, then aliases, data types and comparator aliases, each
 * converted through the context. Reading instantiates the AliasSet through the context, copies the
 * four attributes and converts every element child through the context, dispatching on the
 * resulting object's type to the matching add method. Unlike AliasSet2XMLConverter, class names
 * here keep the list order and class elements carry no isassignableto children.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.aliases.Clazz;
import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.aliases.DataType;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AliasSetConversionHandler extends AbstractConversionHandler {	
	private static String targetElementName = "aliasSet";
	private static String classElementName = "class";

	private static String targetClassname = "com.melsanix.qrules.aliases.AliasSet";
		
	public AliasSetConversionHandler() {
		super(targetElementName, targetClassname);
	}
	
	/**
	 * Class elements are built here directly rather than through the context, and visible comes
	 * out as "true" or "false" from isClassVisible.
	 */
	private void addChildElements(AliasSet aliasSet, Object2ElementConversionContext context, Element element) {
		List classes = aliasSet.getClasses();
		for (int i = 0; i < classes.size(); i++) {
			String clazzName = (String) classes.get(i);
			
			Element childElem = context.createElement(classElementName);
			childElem.setAttribute("name", clazzName);
			childElem.setAttribute("visible", String.valueOf(aliasSet.isClassVisible(clazzName)));
			element.appendChild(childElem);

		}
		
		List aliases = aliasSet.getAliases();
		for (int i = 0; i < aliases.size(); i++) {
			// Each alias, data type and comparator alias is converted by the context, so the
			// nested layout is up to the handler the context uses for that object.
			Element elem = context.convertObject(aliases.get(i));
			element.appendChild(elem);
		}
		
		List dataTypeList = aliasSet.getAllDataTypes();
		for (int i = 0; i < dataTypeList.size(); i++) {
			Element elem = context.convertObject(dataTypeList.get(i));
			element.appendChild(elem);
		}
		
		List comparatorAliases = aliasSet.getAllComparatorAliases();
		for (int i = 0; i < comparatorAliases.size(); i++) {
			Element elem = context.convertObject(comparatorAliases.get(i));
			element.appendChild(elem);
		}
		
	}

	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context) {
		AliasSet aliasSet = (AliasSet) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(aliasSet, context, elem);
		addChildElements(aliasSet, context, elem);
		return elem;
	}

	public Object convertToObject(
		Element element,
		Element2ObjectConversionContext context) {
		AliasSet aliasSet = createNewObject(context);
		// Null is returned when the context could not instantiate AliasSet, and the element is
		// then not read.
		if (aliasSet == null) {
			return aliasSet;
		}
		handleAttributes(element, context, aliasSet);
		enumerateChildren(element, context, aliasSet);
		return aliasSet;
	}

	private AliasSet createNewObject(Element2ObjectConversionContext context) {
		AliasSet obj = null;
		try {
			obj = (AliasSet) context.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
		}
		return obj;
	}

	private void enumerateChildren(
		Element element,
		Element2ObjectConversionContext context,
		AliasSet aliasSet) {
		if (!element.hasChildNodes()) {
			return;
		}
		NodeList list = element.getChildNodes();
		// Text and comment nodes are skipped by the instanceof test.
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element childElem = (Element) node;
				// Every element child is converted; results of any type other than the four below,
				// including null, are ignored.
				Object obj = context.convertElement(childElem);
				
				if (obj instanceof Clazz ) {
					aliasSet.addClass( (Clazz) obj);
				} else if (obj instanceof Alias ) {
					aliasSet.addAlias ( (Alias) obj);
					
				} else if (obj instanceof DataType) {
					aliasSet.addDataType( (DataType) obj);
					
				} else if (obj instanceof ComparatorAlias ) {
					aliasSet.addComparatorAlias( (ComparatorAlias) obj);
				}
			}
		}	
	}

	private void handleAttributes(
		Element element,
		Element2ObjectConversionContext context,
		AliasSet aliasSet) {
		// Per DOM, an absent attribute yields "" rather than null, so the set never receives null
		// from these four reads.
		String name = element.getAttribute("name");
		aliasSet.setName(name);
		
		String guid = element.getAttribute("guid");
		aliasSet.setGUID(guid);
		
		String projectName = element.getAttribute("projectname");
		aliasSet.setProjectName(projectName);
		
		String languageCode = element.getAttribute("languagecode");
		aliasSet.setLanguageCode(languageCode);
	}
	
	/**
	 * Writes the same four attributes that handleAttributes reads, so they survive a round trip,
	 * with null becoming "".
	 */
	private void setAttributes(
		AliasSet aliasSet,
		Object2ElementConversionContext context,
		Element element) {
		
		String name = aliasSet.getName();
		setOneAttribute(element, "name", name);
		
		String guid = aliasSet.getGUID();
		setOneAttribute(element, "guid", guid);
		
		String projectName = aliasSet.getProjectName();
		setOneAttribute(element, "projectname", projectName);
		
		String languageCode = aliasSet.getLanguageCode();
		setOneAttribute(element, "languagecode", languageCode);	}

	/**
	 * The attribute is always created, so a null value comes back as "" after a round trip.
	 */
	private void setOneAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		} else {
			element.setAttribute(name, "");
		}
	}
	

}
