/*
 * Converts a DecisionTable to and from a "decisiontable" element. guid, name and comments are
 * plain attributes, while condition stubs, action stubs and the table layout are child elements
 * whose conversion is delegated to the shared context. Writing emits all condition stubs, then all
 * action stubs, then the layout; reading sorts children by element name, so stubs of each kind
 * keep their document order among themselves.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.TableLayout;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DecisionTableConversionHandler extends AbstractConversionHandler {

	/**
	 * The index of each name here is the case number handleAttributes switches on, so reordering
	 * or extending this array needs the switch changed to match.
	 */
	private final static String[] attributes = { "guid", "name", "comments" };

	private static String targetClassName = DecisionTable.class.getName();
	private static String targetElementName = "decisiontable";

	public DecisionTableConversionHandler() {
		super(targetElementName, targetClassName);
	}

	/**
	 * Adds all the child elements for the DecisionTable object
	 * 
	 * @param decisionTable
	 *            the decision table object
	 * @param context
	 *            the current conversion context
	 * @param elem
	 *            the current element
	 * 
	 */
	private void addChildElements(DecisionTable decisionTable,
			Object2ElementConversionContext context, Element elem) {

		// Add Condition Stub
		int size = decisionTable.getConditionStubCount();
		// Stubs are written in index order so that reading, which appends, rebuilds the same
		// sequence.
		for (int i = 0; i < size; i++) {
			ConditionStub cStub = decisionTable.getConditionStubAt(i);
			Element childElement = context.convertObject(cStub);
			elem.appendChild(childElement);
		}

		// Add Action Stub
		size = decisionTable.getActionStubCount();
		for (int i = 0; i < size; i++) {
			ActionStub aStub = decisionTable.getActionStubAt(i);
			Element childElement = context.convertObject(aStub);
			elem.appendChild(childElement);
		}

		// Add Table Layout
		TableLayout tableLayout = decisionTable.getTableLayout();
		// A null layout writes no tablelayout element, and reading then never calls
		// setTableLayout.
		if (tableLayout != null) {
			Element childElement = context.convertObject(tableLayout);
			elem.appendChild(childElement);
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

		DecisionTable decisionTable = (DecisionTable) object;
		Element elem = context.createElement(targetElementName);

		setAttributes(decisionTable, context, elem);
		addChildElements(decisionTable, context, elem);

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

		DecisionTable decisionTable = new DecisionTable();

		handleAttributes(element, context, decisionTable);
		enumerateChildren(element, context, decisionTable);

		return decisionTable;
	}

	// Enumerate through the children
	private void enumerateChildren(Element elem,
			Element2ObjectConversionContext context, DecisionTable decisionTable) {
		// process children nodes
		if (!elem.hasChildNodes()) {
			return;
		}

		NodeList childList = elem.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node childNode = childList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = childNode.getNodeName();
				// Every child element is converted before its name is checked, so an element with
				// any other name is still converted by the context and then dropped; a repeated
				// tablelayout replaces the earlier one.
				Object obj = context.convertElement((Element) childNode);
				if (nodeName.equals("conditionstub")) {
					// The cast relies on the context turning a conditionstub element into a
					// ConditionStub; any other result type throws ClassCastException.
					decisionTable.addConditionStub((ConditionStub) obj);
				} else if (nodeName.equals("actionstub")) {
					decisionTable.addActionStub((ActionStub) obj);
				} else if (nodeName.equals("tablelayout")) {
					decisionTable.setTableLayout((TableLayout) obj);
				}
			}
		}
	}

	private void handleAttributes(Element elem,
			Element2ObjectConversionContext context, DecisionTable decisionTable) {
		// set all the set attributes
		for (int i = 0; i < attributes.length; i++) {
			String strAttr = elem.getAttribute(attributes[i]);
			// DOM getAttribute returns an empty string rather than null for a missing attribute,
			// so all three setters are called on every read; a null guid written as "" therefore
			// comes back as "" rather than null.
			if (strAttr != null) {
				switch (i) {
				case 0:
					decisionTable.setGuid(strAttr);
					break;
				case 1:
					decisionTable.setName(strAttr);
					break;
				case 2:
					decisionTable.setComments(strAttr);
					break;
				}
			}
		}
	}

	/**
	 * Sets the attributes for the DecisionTable.
	 * 
	 * @param dTable
	 *            the decision table object
	 * @param context
	 *            the current conversion context
	 * @param elem
	 *            the Attributes will be set on this element
	 * 
	 */
	private void setAttributes(DecisionTable dTable,
			Object2ElementConversionContext context, Element elem) {
		setOneAttribute(elem, "guid", dTable.getGuid());
		setOneAttribute(elem, "name", dTable.getName());
		setOneAttribute(elem, "comments", dTable.getComments());
	}

	/**
	 * Null is written as an empty attribute so that each of the three attributes is always present
	 * on the element.
	 */
	private void setOneAttribute(Element elem, String attrName, String attrValue) {
		if (attrValue != null) {
			elem.setAttribute(attrName, attrValue);
		} else {
			elem.setAttribute(attrName, "");
		}
	}
}
