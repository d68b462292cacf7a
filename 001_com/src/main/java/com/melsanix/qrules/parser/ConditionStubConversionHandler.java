/*
 * Converts a ConditionStub to a "conditionstub" element and back. The name, id and type are stored
 * as attributes. The lvalue expression and each condition value are converted through the context
 * and appended as child elements, lvalue first, then the values in index order. Reading hands
 * every element child to the context and keeps only results from children tagged "lvalue" or "cv".
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.Expression;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConditionStubConversionHandler extends AbstractConversionHandler {

	/**
	 * The array order is what the index switch in handleAttributes relies on: 0 is name, 1 is id,
	 * 2 is type.
	 */
	private static final String[] attributes = {"name", "id", "type"};
	private static String targetClassName = "com.melsanix.qrules.rom.ConditionStub";
	private static String targetElementName = "conditionstub";
	
	public ConditionStubConversionHandler() {
		super(targetElementName, targetClassName);
	}

	private void addChildElements(ConditionStub conditionstub,
				Object2ElementConversionContext context, Element element) {
		
		// lvalue
		context.getStore().put("EXPRESSION:TAG_TO_GENERATE", "lvalue");
		// The store entry is set to "lvalue" before this conversion. enumerateChildren recognises
		// the lvalue child only by that tag name.
		Expression lvalue = conditionstub.getLValue();
		if (lvalue != null) {
			Element childElement = (Element) context.convertObject(lvalue);
			element.appendChild(childElement);
		}

		// condition values
		int size = conditionstub.getConditionValueCount();
		// Values are appended by index, and reading calls addConditionValue in document order, so
		// a round trip keeps their order.
		for (int i = 0; i < size; i++) {
			ConditionValue cValue = conditionstub.getConditionValueAt(i);
			Element childElement = (Element) context.convertObject(cValue);
			element.appendChild(childElement);
		}
	}
	
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		ConditionStub conditionstub = (ConditionStub) object;
		Element elem = context.createElement(targetElementName);
		setAttributes(conditionstub, context, elem);
		addChildElements(conditionstub, context, elem);
		
		return elem;
	}

	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		ConditionStub conditionstub = new ConditionStub();
		handleAttributes(element, context, conditionstub);
		enumerateChildren(element, context, conditionstub);
		
		return conditionstub;
	}
	
	private void enumerateChildren(Element element,
				Element2ObjectConversionContext context, ConditionStub conditionstub) {
		if (element.hasChildNodes()) {
			NodeList childList = element.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				Node childNode = childList.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = childNode.getNodeName();
					// Every element child is converted before its tag is checked, so children with
					// other tags are still converted and then discarded.
					Object obj = context.convertElement((Element) childNode);
					if (nodeName.equals("lvalue")) {
						conditionstub.setLValue((Expression) obj);
					} else if (nodeName.equals("cv")) {
						conditionstub.addConditionValue((ConditionValue) obj);
					}
				}
			}
		}
	}
	
	private void handleAttributes(Element element,
				Element2ObjectConversionContext context, ConditionStub conditionstub) {
		for (int i = 0; i < attributes.length; i++) {
			String attrValue = element.getAttribute(attributes[i]);
			// Under DOM, an absent attribute reads as an empty string, so the setters receive ""
			// rather than being skipped.
			if (attrValue == null) continue;

			switch(i) {
			case 0: conditionstub.setName(attrValue); break;
			case 1: conditionstub.setId(attrValue); break;
			case 2: conditionstub.setType(attrValue); break;
			default: break;
			}        
		}
	}

	/**
	 * Null getters are written as empty attributes by setOneAttribute.
	 */
	private void setAttributes(ConditionStub conditionstub,	Object2ElementConversionContext context, Element element) {
		setOneAttribute(element, attributes[0], conditionstub.getName());
		setOneAttribute(element, attributes[1], conditionstub.getId());
		setOneAttribute(element, attributes[2], conditionstub.getType());
	}

	private void setOneAttribute(Element element, String attrName, String attrValue) {
		if (attrValue != null) {
				element.setAttribute(attrName, attrValue);
		} else {
				element.setAttribute(attrName, "");
		}
	}
}
