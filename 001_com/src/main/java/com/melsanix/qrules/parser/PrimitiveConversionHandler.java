package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Primitive;

import org.w3c.dom.Element;

public class PrimitiveConversionHandler extends AbstractConversionHandler {

	private static String targetClassname = "com.melsanix.qrules.rom.Primitive";

	private static String targetElementName = "primitive";


	public PrimitiveConversionHandler() {
		super(targetElementName, targetClassname);
	}

	/*
	 * A primitive has no child elements.
	 */
	private void addChildElements(
		Primitive primitive,
		Object2ElementConversionContext context,
		Element element) {

	}
	/*
	 * @see ConversionHandler#convertToElement(Object, Object2ElementConversionContext)
	 */
	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context) {

		Primitive primitive = (Primitive) object;

		Element elem = context.createElement(targetElementName);
		setAttributes(primitive, context, elem);
		addChildElements(primitive, context, elem);
		return elem;


	}

	/*
	 * @see ConversionHandler#convertToObject(Element, Element2ObjectConversionContext)
	 */
	public Object convertToObject(
		Element element,
		Element2ObjectConversionContext context) {
		                       
		Primitive primitive = createNewObject(context);
		// Returns null when the instance cannot be created. No attributes are read in that case.
		if (primitive == null) return primitive;
		handleAttributes(element, context, primitive);
		enumerateChildren(element, context, primitive);

		return primitive;
	}


	/**
	 * Creates new Primitive object.
	 *
	 * @param context Element2ObjectConversionContext
	 *
	 * @return Primitive An empty primitive object, or null if it cannot be instantiated.
	 */
	private Primitive  createNewObject(Element2ObjectConversionContext context) {

		Primitive obj = null;

		try {
			// The instance is created by class name through the context. An InstantiationException
			// is swallowed and leaves obj null.
			obj = (Primitive) context.createNewInstance(targetClassname);
		}catch (InstantiationException ex) {
		}

		return obj;
	}


	/**
	 * A primitive element has no child elements to read.
	 *
	 * @param context Element2ObjectConversionContext
	 */
	private void enumerateChildren(
		Element element,
		Element2ObjectConversionContext context,
		Primitive primitive) {



	}

	/**
	 * Handles attributes of object
	 * 
	 * @param element
	 * @param context
	 * @param primitive
	 */
	private void handleAttributes(
		Element element,
		Element2ObjectConversionContext context,
		Primitive  primitive) {

		
		// A missing value attribute reads as "", because DOM getAttribute never returns null for
		// an absent attribute.
		String attr1 = element.getAttribute("value");
			primitive.setValue(attr1);

	}


	/**
	 *  Set the requested attributes to the element for the object.
	 *
	 *	@param primitive The Primitive object.
	 *  @param context Object2ElementConversionContext
	 *  @param element The to be constructed element.
	 */
	private void setAttributes(
		Primitive  primitive,
		Object2ElementConversionContext context,
		Element element) {

		String attr1 =  primitive.getValue();
			// The attribute is always written. A null value becomes "" and reads back as "", not
			// as null.
			if  (attr1 != null) {
				element.setAttribute("value", attr1);
			}else {
				element.setAttribute("value", "");
			}

	}

}
