package com.melsanix.qrules.parser;

import com.melsanix.qrules.aliases.DataType;
import com.melsanix.qrules.aliases.EnumeratedData;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts between DataType objects and "datatype" elements that carry name and basetype
 * attributes and one child element per data item.
 */
public class DataTypeConversionHandler extends AbstractConversionHandler {

	private static String targetClassname = DataType.class.getName();
	private static String targetElementName = "datatype";

	public DataTypeConversionHandler() {
		super(targetElementName, targetClassname);
	}

	/**
	 * Adds all the child elements for the DataType object
	 * 
	 * @param dataType
	 *            the DataType object under conversion
	 * @param context
	 *            the current conversion context
	 * @param element
	 *            the current element
	 * 
	 */
	private void addChildElements(DataType dataType,
			Object2ElementConversionContext context, Element element) {
		// add each child EnumeratedData object
		List dataItems = dataType.getAllData();
		// Children are written in list order, so reading them back through enumerateChildren keeps
		// that order.
		for (int i = 0; i < dataItems.size(); i++) {
			Element childElement = context.convertObject(dataItems.get(i));
			element.appendChild(childElement);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Object2ElementConversionHandler#convertToElement
	 * (java.lang.Object,
	 * com.melsanix.qrules.convert.Object2ElementConversionContext)
	 */
	public Element convertToElement(Object object,
			Object2ElementConversionContext context) {

		DataType dataType = (DataType) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(dataType, context, elem);
		addChildElements(dataType, context, elem);
		return elem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Element2ObjectConversionHandler#convertToObject
	 * (org.w3c.dom.Element,
	 * com.melsanix.qrules.convert.Element2ObjectConversionContext)
	 */
	public Object convertToObject(Element element,
			Element2ObjectConversionContext context) {

		// A null from createNewObject is passed straight back, so callers must handle a null
		// result.
		DataType dataType = createNewObject(context);
		if (dataType == null) {
			return dataType;
		}

		// Attributes are set before the children are added, matching the order used when writing.
		handleAttributes(element, context, dataType);
		enumerateChildren(element, context, dataType);

		return dataType;

	}

	private DataType createNewObject(Element2ObjectConversionContext context) {
		DataType obj = null;
		try {
			// InstantiationException is swallowed, leaving obj null; convertToObject then returns
			// null.
			obj = (DataType) context.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
			// Should not happen
		}
		return obj;
	}

	// Enumerate through the children
	private void enumerateChildren(Element element,
			Element2ObjectConversionContext context, DataType dataType) {
		// process children nodes
		if (!element.hasChildNodes()) {
			return;
		}

		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			// Text, whitespace and comment nodes are skipped; only element children are converted.
			if (node instanceof Element) {
				Element childElem = (Element) node;
				Object obj = context.convertElement(childElem);
				// Children that do not convert to EnumeratedData are silently dropped.
				if (obj instanceof EnumeratedData) {
					dataType.addData((EnumeratedData) obj);
				}
			}
		}
	}

	private void handleAttributes(Element element,
			Element2ObjectConversionContext context, DataType dataType) {

		// name
		String name = element.getAttribute("name");
		// getAttribute gives "" for a missing attribute, so an absent name reads back as an empty
		// string, not null.
		dataType.setDataTypeName(name);

		// basetype
		String baseType = element.getAttribute("basetype");
		dataType.setBaseType(baseType);
	}

	/**
	 * Sets the attributes for the DataType.
	 * 
	 * @param dataType
	 *            the DataType object
	 * @param context
	 *            the current conversion context
	 * @param element
	 *            the Attributes will be set on this element
	 * 
	 */
	private void setAttributes(DataType dataType,
			Object2ElementConversionContext context, Element element) {

		String name = dataType.getDataTypeName();
		setOneAttribute(element, "name", name);

		String baseType = dataType.getBaseType();
		setOneAttribute(element, "basetype", baseType);
	}

	/**
	 * Null values are written as "", so a null name round-trips as "".
	 */
	private void setOneAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		} else {
			element.setAttribute(name, "");
		}
	}

}
