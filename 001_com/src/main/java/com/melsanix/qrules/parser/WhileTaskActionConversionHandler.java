/*
 * Converts a WhileTaskAction object to a "while-ta" element and back. Writing emits the fact
 * element first, if there is one, and then one child element per nested task action in list order.
 * Reading walks the child elements and sorts each converted object by its type. Both directions
 * hand child conversion to the context.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.WhileTaskAction;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WhileTaskActionConversionHandler extends AbstractConversionHandler {

	private static String targetClassName = "com.melsanix.qrules.rom.WhileTaskAction";
	private static String targetElementName = "while-ta";

	/**
	 * Constructor.
	 */
	public WhileTaskActionConversionHandler() {
		super(targetElementName, targetClassName);
	}

	/**
	 * @see com.melsanix.qrules.convert.AbstractConversionHandler#convertToElement(java.lang.Object, com.melsanix.qrules.convert.Object2ElementConversionContext)
	 */
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		WhileTaskAction taskAction = (WhileTaskAction) object;
		Element elem = context.createElement(targetElementName);
		// The fact is optional, so no child element is written when it is null.
		if (taskAction.getFact() != null) {
			Element childElement = context.convertObject(taskAction.getFact());
			elem.appendChild(childElement);
		}
		
		List taskActions = taskAction.getTaskActions();
		// Task actions are appended in list order, so reading the element back adds them in the
		// same order.
		for (int i=0; i<taskActions.size(); i++) {
			Element childElement = context.convertObject(taskActions.get(i));
			elem.appendChild(childElement);
		}
		return elem;
	}

	/**
	 * @see com.melsanix.qrules.convert.AbstractConversionHandler#convertToObject(org.w3c.dom.Element, com.melsanix.qrules.convert.Element2ObjectConversionContext)
	 */
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		// The object is built directly rather than through the context, so this method never
		// returns null.
		WhileTaskAction taskAction = new WhileTaskAction();
		NodeList children = element.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node aNode = children.item(i);
			// getChildNodes also returns text and comment nodes, which are skipped here.
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element)aNode;
				Object obj = context.convertElement(childElement);
				// A child that converts to neither Fact nor TaskAction, including a null result,
				// is ignored.
				if (obj instanceof Fact)
					taskAction.setFact((Fact)obj);
				else if (obj instanceof TaskAction)
					taskAction.addTaskAction((TaskAction)obj);
			}
		}

		return taskAction;
	}

}
