/*
 * Converts between an Alias object and an "alias" DOM element in both directions, as one handler
 * plugged into the conversion framework. Writing runs convertToElement, then setAttributes, which
 * emits only "visible", then addChildElements, which hands the member pair to the context and adds
 * one "locale" child per usable locale map entry. Reading runs convertToObject, then
 * createNewObject, handleAttributes and enumerateChildren. In enumerateChildren, "locale" children
 * are applied directly and any other element child is converted through the context and kept only
 * if it yields a ClassAndMemberPair. The name attribute is read but not written; names go out as
 * locale children instead.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.LocaleManager;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AliasConversionHandler extends AbstractConversionHandler {
	
	private static String targetElementName = "alias";
	private static String localeElementName = "locale";

	/**
	 * Fully qualified class the context is asked to instantiate when reading an alias element.
	 */
	private static String targetClassname = "com.melsanix.qrules.aliases.Alias";
		
	public AliasConversionHandler() {
		super(targetElementName, targetClassname);
	}
	
	/**
	 * The pair is converted and appended first, so the member element always precedes the locale
	 * elements in the output.
	 */
	private void addChildElements(Alias alias, Object2ElementConversionContext context, Element element) {
		Element childElem = context.convertObject(alias.getPair() );
		element.appendChild(childElem);
		
		addLocaleChildElements(alias, context, element);
	}
	
	private void addLocaleChildElements(Alias alias, Object2ElementConversionContext context, Element element) {
		Map map = alias.getMapOfLocaleAndAliasName();
		Iterator iter = map.keySet().iterator();
		
		while (iter.hasNext()) {
			// Created before the checks below; when an entry is skipped the element is simply
			// never appended.
			Element localeChildElem = context.createElement(localeElementName);
			String localeCode = (String) iter.next();
			if (localeCode == null) {continue;}
			
			String localeAlias = (String) map.get(localeCode);
			if (localeAlias == null) {continue;}
			// the "code" key is not written out as a locale
			if (localeCode.equals("code")) {continue;}
			localeChildElem.setAttribute("id", localeCode);
			localeChildElem.setAttribute("localealias", localeAlias);
			
			element.appendChild(localeChildElem);
		}
	}
	
	/**
	 * Stores the locale element's localealias under the locale code given by its id attribute, so
	 * each locale child adds or replaces one entry in the alias's locale map.
	 */
	private void addLocaleChildToAlias(Element localeElem, Element2ObjectConversionContext context, Alias alias) {

			String localeCode = localeElem.getAttribute("id");
			String localeAlias = localeElem.getAttribute("localealias");
			if (localeCode != null && localeAlias != null) {
				alias.setAliasName(localeAlias, localeCode);
			}
	}
	
	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context) {
		Alias alias = (Alias) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(alias, context, elem);
		addChildElements(alias, context, elem);
		return elem;
	}

	public Object convertToObject(
		Element element,
		Element2ObjectConversionContext context) {
		Alias alias = createNewObject(context);
		// If instantiation failed, null is returned and the element's attributes and children are
		// not read at all.
		if (alias == null) {
			return alias;
		}
		handleAttributes(element, context, alias);
		enumerateChildren(element, context, alias);
		return alias;
	}

	private Alias createNewObject(Element2ObjectConversionContext context) {
		Alias obj = null;
		try {
			// An InstantiationException is swallowed, leaving obj null for the caller to check.
			obj = (Alias) context.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
		}
		return obj;
	}

	private void enumerateChildren(
		Element element,
		Element2ObjectConversionContext context,
		Alias alias) {
		if (!element.hasChildNodes()) {
			return;
		}
		NodeList list = element.getChildNodes();
		// Text and comment nodes among the children fail the instanceof test and are skipped.
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element childElem = (Element) node;
				
				if (childElem.getTagName().equals(localeElementName)) {
					addLocaleChildToAlias(childElem, context, alias);
					
				} else {
					// Non-locale children go through whatever handler the context has for them;
					// results that are not a ClassAndMemberPair are dropped, and if several pairs
					// appear the last one wins.
					Object obj = context.convertElement(childElem);
					if (obj instanceof ClassAndMemberPair ) {
						alias.setPair((ClassAndMemberPair) obj);
					} 
				}
								
			}
		}	
	}

	
	private void handleAttributes(
		Element element,
		Element2ObjectConversionContext context,
		Alias alias) {
						
		// a non-blank name attribute becomes the alias name of the default locale
		String aliasName = element.getAttribute("name");
		if (aliasName != null && aliasName.trim().length() > 0)  
			alias.setAliasName(aliasName, LocaleManager.DEFAULT_LOCALE.toString());
			
		// Copied as-is; per DOM, a missing attribute yields an empty string.
		String status = element.getAttribute("status");
		alias.setStatus(status);
		
		String visible = element.getAttribute("visible");
		// Boolean(String) is true only for "true" in any case, so "TRUE" gives true while "yes" or
		// an absent attribute ("") gives false.
		alias.setVisible(new Boolean(visible));
	}
	
	private void setAttributes(
		Alias alias,
		Object2ElementConversionContext context,
		Element element) {
		
		// alias names are not written as attributes; they go out as locale child elements
		
		String visible = String.valueOf(alias.isVisible());
		setOneAttribute(element, "visible", visible);
	}

	/**
	 * A null value still produces the attribute, written as an empty string, so the attribute is
	 * always present on the element.
	 */
	private void setOneAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		} else {
			element.setAttribute(name, "");
		}
	}
	

}
