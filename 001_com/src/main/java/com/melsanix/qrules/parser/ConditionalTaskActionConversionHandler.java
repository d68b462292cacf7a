/*
 * Converts a ConditionalTaskAction to a "conditional-ta" element and back. The element has an
 * optional "if-block-ta", one "elseif-block-ta" per else-if block in list order, and an
 * "else-block-ta" only when there are else task actions. Each if or else-if block holds an
 * optional converted Fact followed by its converted task actions. When reading, blocks are
 * dispatched by tag name. Inside if and else-if blocks, children are classified by the type of the
 * converted object, while the else block filters by tag instead.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ConditionalTaskAction;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.TaskAction;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConditionalTaskActionConversionHandler extends AbstractConversionHandler {
  
	private static String targetClassName = "com.melsanix.qrules.rom.ConditionalTaskAction";
	private static String targetElementName = "conditional-ta";
	
	public ConditionalTaskActionConversionHandler() {
		super(targetElementName, targetClassName);
	}
	
	/**
	 * Converts only children tagged "taskaction" and does not check the result's type. In
	 * contrast, convertToIfThenBlockTA converts every child and filters by type.
	 */
	private List convertChildTaskActionElements(Element element, Element2ObjectConversionContext context) {
		List retVal = new ArrayList();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) aNode;
				if ("taskaction".equals(childElement.getTagName())) {
				  retVal.add(context.convertElement(childElement));
				}
			}
		}
		return retVal;
	}

	
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		ConditionalTaskAction taskAction = (ConditionalTaskAction) object;
		Element elem = context.createElement(targetElementName);
		
		// Process If-block
		IfThenBlockTA block = taskAction.getIfThenBlock();
		// With no if-block nothing is written, and reading then never calls setIfThenBlock.
		if (block != null) {
			Element childElement = context.createElement("if-block-ta");
			elem.appendChild(childElement);
			// The fact is optional. When present it is written before the task actions, although
			// reading identifies it by type rather than position.
			if (block.getFact() != null) {
				Element tempElement = (Element) context.convertObject(block.getFact());
				childElement.appendChild(tempElement);
			}
			List taskActions = block.getTaskActions();
			for (int i = 0; i < taskActions.size(); i++) {
				Element tempElement = (Element) context.convertObject(taskActions.get(i));
				childElement.appendChild(tempElement);
			}
		}
		
		// Process Else-If-blocks
		List elseIfList = taskAction.getElseIfThenBlocks();
		// Written in list order and read back with addElseIfThenBlock in document order, so
		// else-if order is preserved.
		for (int i = 0; i < elseIfList.size(); i++) {
			block = (IfThenBlockTA) elseIfList.get(i);
			Element childElement = context.createElement("elseif-block-ta");
			elem.appendChild(childElement);
			if (block.getFact() != null) {
				Element tempElement = (Element) context.convertObject(block.getFact());
				childElement.appendChild(tempElement);
			}
			List taskActions = block.getTaskActions();
			for (int j = 0; j < taskActions.size(); j++) {
				Element tempElement = (Element) context.convertObject(taskActions.get(j));
				childElement.appendChild(tempElement);
			}
		}
		
		// Process Else block
		List elseTaskActions = taskAction.getElseTaskActions();
		// An empty else list writes nothing, so reading leaves the object's own else list
		// untouched.
		if (elseTaskActions.size() > 0) {
			Element childElement = context.createElement("else-block-ta");
			elem.appendChild(childElement);

			for (int i = 0; i < elseTaskActions.size(); i++) {
				Element tempElement = (Element) context.convertObject(elseTaskActions.get(i));
				childElement.appendChild(tempElement);
			}
		}
		
		return elem;
	}

	/**
	 * A Fact child sets the block's fact, and the last one wins if there are several. TaskAction
	 * children are added in document order, and other results are dropped.
	 */
	private IfThenBlockTA convertToIfThenBlockTA(Element element,	Element2ObjectConversionContext context)	{
		IfThenBlockTA block = new IfThenBlockTA();
		
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) aNode;
				Object obj = context.convertElement(childElement);
				if (obj instanceof Fact) {
					block.setFact((Fact) obj);
				} else if (obj instanceof TaskAction) {
					block.addTaskAction((TaskAction) obj);
				}
			}
		}
		
		return block;
	}
	
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		ConditionalTaskAction taskAction = new ConditionalTaskAction();
		
		// Process If-, Else-If- and Else-blocks
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childNode = (Element) aNode;
				String tagName = childNode.getTagName();
				// A repeated "if-block-ta" or "else-block-ta" replaces the earlier one, while each
				// "elseif-block-ta" is appended.
				if ("if-block-ta".equals(tagName))	{
          IfThenBlockTA block = convertToIfThenBlockTA(childNode, context);
          taskAction.setIfThenBlock(block);
				} else	if ("elseif-block-ta".equals(tagName)) {
          IfThenBlockTA block = convertToIfThenBlockTA(childNode, context);
          taskAction.addElseIfThenBlock(block);
				} else if ("else-block-ta".equals(tagName)) {
          List elseTaskActions = convertChildTaskActionElements(childNode, context);
          taskAction.setElseTaskActions(elseTaskActions);
				}
			}
		}
		
		return taskAction;
	}
}
