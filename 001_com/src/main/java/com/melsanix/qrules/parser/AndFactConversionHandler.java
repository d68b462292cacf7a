/*
 * Converts an AndFact to an "andfact" element whose children are its facts, each converted through
 * the context, and back again. Reading converts every child element and adds each result to the
 * AndFact as a Fact, in document order. Nothing is stored as attributes: handleAttributes and
 * setAttributes are empty, so an andfact element is defined entirely by its children.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Fact;

import java.util.List;

import org.w3c.dom.Element;

public class AndFactConversionHandler extends AbstractConversionHandler {

	private static String targetElementName = "andfact";
	/**
	 * Fully qualified class the context instantiates when reading an andfact element.
	 */
	private static String targetClassname = "com.melsanix.qrules.rom.AndFact";
	
	public AndFactConversionHandler() {
		super(targetElementName, targetClassname);
	}
	
	private void addChildElements(
		AndFact andfact,
		Object2ElementConversionContext context,
		Element elem) {
		
		// Facts are converted in list order, so the child element order mirrors the fact order and
		// is restored by enumerateChildren.
		List facts = andfact.getFactVector();
		for (int i = 0; i < facts.size(); i++) {
			Fact fact = (Fact) facts.get(i);
			Element childElement = context.convertObject(fact);
			elem.appendChild(childElement);
		}
	}
	
	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context) {
		AndFact andfact = (AndFact) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(andfact, context, elem);
		addChildElements(andfact, context, elem);
		return elem;
	}
		
	public Object convertToObject(
		Element elem,
		Element2ObjectConversionContext context) {
		
		AndFact andfact = createNewObject(context);
		// Null is returned when the context cannot create the AndFact, and no children are read.
		if (andfact == null) {
			return andfact;
		}

		handleAttributes(elem, context, andfact);
		enumerateChildren(elem, context, andfact);
		return andfact;
	}

	private AndFact createNewObject(Element2ObjectConversionContext context) {
		AndFact obj = null;
		try {
			// An InstantiationException is swallowed, leaving obj null for convertToObject to
			// check.
			obj = (AndFact) context.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
		}
		return obj;
	}

	private void enumerateChildren(
		Element element,
		Element2ObjectConversionContext context,
		AndFact andfact) {
		
		// The context converts all child elements up front; every child must convert to a Fact,
		// since each entry's object is cast to Fact before being added.
		ChildObjectsIterator iterator = context.convertChildren(element);
		while (iterator.hasMoreEntries() ) {
			ChildObjectsIterator.Entry entry = iterator.getNextEntry();
			andfact.addFact( (Fact) entry.getObject());
		}
	}

	private void handleAttributes(
		Element element,
		Element2ObjectConversionContext context,
		AndFact andfact) {

	}
	
	private void setAttributes(
		AndFact andfact,
		Object2ElementConversionContext context,
		Element elem) {
	}
	
	
}
