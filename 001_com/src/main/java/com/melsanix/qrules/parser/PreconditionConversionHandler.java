package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Precondition;

import org.w3c.dom.Element;

public class PreconditionConversionHandler extends AbstractConversionHandler {

	private static String targetClassname = "com.melsanix.qrules.rom.Precondition";

	private static String targetElementName = "precondition";

	public PreconditionConversionHandler() {
		super(targetElementName, targetClassname);
	}

	/*
	 * A precondition has no child elements.
	 */
	private void addChildElements(
		Precondition precondition,
		Object2ElementConversionContext context,
		Element element) {

	}
	/*
	 * @see ConversionHandler#convertToElement(Object, Object2ElementConversionContext)
	 */
	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context) {

		Precondition pre = (Precondition) object;

		Element elem = context.createElement(targetElementName);
		setAttributes(pre, context, elem);
		addChildElements(pre, context, elem);
		return elem;


	}

	/*
	 * @see ConversionHandler#convertToObject(Element, Element2ObjectConversionContext)
	 */
	public Object convertToObject(
		Element element,
		Element2ObjectConversionContext context) {
		                       
		Precondition pre = createNewObject(context);
		// Returns null when the instance cannot be created, so callers must handle a null result.
		// In that case no attributes are read.
		if (pre == null) return pre;
		handleAttributes(element, context, pre);
		enumerateChildren(element, context, pre);

		return pre;
	}


	/**
	 * Creates new Precondition object.
	 *
	 * @param context Element2ObjectConversionContext
	 *
	 * @return Precondition An empty precondition object, or null if it cannot be instantiated.
	 */
	private Precondition  createNewObject(Element2ObjectConversionContext context) {

		Precondition obj = null;

		try {
			// The instance is created by class name through the context. An InstantiationException
			// is swallowed and leaves obj null.
			obj = (Precondition) context.createNewInstance(targetClassname);
		}catch (InstantiationException ex) {
		}

		return obj;
	}


	/**
	 * A precondition element has no child elements to read.
	 *
	 * @param context Element2ObjectConversionContext
	 */
	private void enumerateChildren(
		Element element,
		Element2ObjectConversionContext context,
		Precondition precondition) {



	}

	/**
	 * Handles attributes of object
	 * 
	 * @param element
	 * @param context
	 * @param precondition
	 */
	private void handleAttributes(
		Element element,
		Element2ObjectConversionContext context,
		Precondition  precondition) {

		
		// DOM getAttribute returns an empty string for a missing attribute, so a missing name
		// becomes "" rather than null.
		String attr1 = element.getAttribute("name");
			precondition.setRuleName(attr1);
		String attr2 = element.getAttribute("negated");
			// Only "true", in any letter case, gives true. A missing attribute ("") or any other
			// text, such as "yes" or "1", gives false.
			Boolean bs = new Boolean(attr2);
			precondition.setNegated(bs);

	}


	/**
	 *  Set the requested attributes to the element for the object.
	 *
	 *	@param precondition The Precondition object.
	 *  @param context Object2ElementConversionContext
	 *  @param element The to be constructed element.
	 */
	private void setAttributes(
		Precondition  precondition,
		Object2ElementConversionContext context,
		Element element) {

		
		String attr1 =  precondition.getRuleName();
			setOneAttribute(element, "name", attr1);
		// This writes "true" or "false", which the Boolean parsing in handleAttributes reads back
		// unchanged.
		String attr2 = String.valueOf(precondition.isNegated());
			setOneAttribute(element, "negated", attr2);

	}


	/**
	 * Set one attribute. A null value is written as an empty string.
	 * 
	 * @param elem 
	 * @param name 
	 * @param value 
	 */
	private void setOneAttribute(Element elem, String name, String value) {
		// Writing "" instead of skipping the attribute keeps the attribute present on every
		// element. A null name therefore comes back as "" after a round trip, not as null.
		if (value != null) {
			elem.setAttribute(name, value);
		}else {
			elem.setAttribute(name, "");
		}
	}

}
