/*
 * Converts a ConditionStubLayout to a "conditionstub-layout" element and back. The stub id, the
 * layout type (written as "horizontal" or "vertical") and the width are stored as attributes. Each
 * cell is converted through the context and appended in index order. Reading reverses this,
 * supplies defaults for the attributes, and keeps only children tagged "cell".
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Cell;
import com.melsanix.qrules.rom.ConditionStubLayout;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConditionStubLayoutConversionHandler extends
		AbstractConversionHandler {
	
	private static final String targetClassName = "com.melsanix.qrules.rom.ConditionStubLayout";
	private static final String targetElementName = "conditionstub-layout";

	public ConditionStubLayoutConversionHandler() {
		super(targetElementName, targetClassName);
	}

	public Element convertToElement(Object object,
			Object2ElementConversionContext context) {
		ConditionStubLayout csLayout = (ConditionStubLayout) object;
		Element elem = context.createElement(targetElementName);
		Element childElement = null;

		String value = csLayout.getConditionStubId();
		if (value == null) { value = ""; }
		elem.setAttribute("stub-id", value);

		// layout type 0 is horizontal, anything else vertical
		if (csLayout.getLayoutType() == ConditionStubLayout.HORIZONTAL_LAYOUT) {
			value = "horizontal";
		} else { 
			value = "vertical"; 
		}
		elem.setAttribute("type", value);
		// The width is written as a decimal string, which convertToObject parses back with
		// Integer.parseInt.
		elem.setAttribute("width", String.valueOf(csLayout.getWidth()));
		
		int size = csLayout.getCellCount();
		for (int i = 0; i < size; i++) {
			Cell cell = csLayout.getCell(i);
			childElement = (Element) context.convertObject(cell);
			elem.appendChild(childElement);
		}

		return elem;
	}

	public Object convertToObject(Element element,
			Element2ObjectConversionContext context) {
		
		ConditionStubLayout csLayout = new ConditionStubLayout();
		String value;

		value = (String) element.getAttribute("stub-id");
		if (value == null) { value = ""; }
		csLayout.setConditionStubId(value);

		value = (String) element.getAttribute("type");
		if (value == null) { value = "horizontal"; }
		// Any value other than exactly "horizontal" gives type 1. This includes an absent
		// attribute, which DOM returns as an empty string.
		if (value.equals("horizontal")) { 
			csLayout.setLayoutType(0);
		} else {
			csLayout.setLayoutType(1);
		}
		
		value = (String) element.getAttribute("width");
		// A missing or empty width falls back to 150. For example, width="" sets 150, and
		// width="abc" reaches the catch below.
		if (value == null || value.length() == 0) { value = "150"; }
		try {
			csLayout.setWidth(Integer.parseInt(value));
		} catch(NumberFormatException nfe) {
			// On a parse failure the width is left unset, so the layout keeps the value it was
			// constructed with.
			System.out.println("ERROR1:CSLCH.convertToObject(): Invalid width: " + value); 
		}

		if (element.hasChildNodes()) {
			NodeList childList = element.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				Node childNode = (Node)childList.item(i);
				// Every element child is converted first, then only "cell" results are added, in
				// document order.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = childNode.getNodeName();
					Object obj = context.convertElement((Element)childNode);
					if (nodeName.equals("cell")) {
						csLayout.addCell((Cell) obj);
					} 
				}
			}
		}		
		return csLayout;
	}
}
