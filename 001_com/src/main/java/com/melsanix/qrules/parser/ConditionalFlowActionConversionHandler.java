/*
 * Converts a ConditionalFlowAction to a "conditional-fa" element and back. The element has an
 * optional "if-block-fa", then one "elseif-block-fa" per else-if block in list order, then an
 * "else-block-fa" only when there are else actions. Each if or else-if block holds its converted
 * decision EntityRef followed by its nested flow actions. When reading, children are dispatched by
 * tag name. Inside a block, children are told apart by the type of the converted object, not by
 * tag or position.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ConditionalFlowAction;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.IfThenBlockFA;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConditionalFlowActionConversionHandler extends AbstractConversionHandler {
  
	private static String targetClassName = "com.melsanix.qrules.rom.ConditionalFlowAction";
	private static String targetElementName = "conditional-fa";
	
	public ConditionalFlowActionConversionHandler() {
		super(targetElementName, targetClassName);
	}
	
	/**
	 * Converts every element child and keeps only results that are FlowAction instances, in
	 * document order. An element with no such children yields an empty list.
	 */
	private List convertChildFlowActionElements(Element element, Element2ObjectConversionContext context) {
		List retVal = new ArrayList();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) aNode;
		    Object obj = context.convertElement(childElement);
				if (obj instanceof FlowAction) {
		      retVal.add(obj);
		    }
			}
		}
		return retVal;
	}

	
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		ConditionalFlowAction flowAction = (ConditionalFlowAction) object;
		Element elem = context.createElement(targetElementName);
		
		// Process If-block
		IfThenBlockFA block = flowAction.getIfThenBlock();
		// With no if-block nothing is written, and reading then never calls setIfThenBlock.
		if (block != null) {
			Element childElement = context.createElement("if-block-fa");
			elem.appendChild(childElement);
			EntityRef entityRef = block.getDecisionEntityRef();
			// The decision reference is appended before the nested actions. convertToIfThenBlock
			// does not rely on this order, because it picks the reference out by type.
			childElement.appendChild(context.convertObject(entityRef));
		
			List nestedFlowAction = block.getFlowActions();
			for (int i = 0; i < nestedFlowAction.size(); i++) {
				Element tempElement = (Element) context.convertObject(nestedFlowAction.get(i));
				childElement.appendChild(tempElement);
			}
		}
		
		// Process Else-If-blocks
		List elseIfList = flowAction.getElseIfThenBlocks();
		// Blocks are written in list order and read back with addElseIfThenBlock in document
		// order, so their order survives a round trip.
		for (int i = 0; i < elseIfList.size(); i++) {
			block = (IfThenBlockFA) elseIfList.get(i);
			Element childElement = context.createElement("elseif-block-fa");
			elem.appendChild(childElement);
			EntityRef entityRef = block.getDecisionEntityRef();
			childElement.appendChild(context.convertObject(entityRef));
			
			List nestedFlowAction = block.getFlowActions();
			for (int j = 0; j < nestedFlowAction.size(); j++) {
				Element tempElement = (Element) context.convertObject(nestedFlowAction.get(j));
				childElement.appendChild(tempElement);
			}
		}
		
		// Process Else block
		List elseFlowActions = flowAction.getElseFlowActions();
		// An empty else list writes no element, so on reading setElseFlowActions is never called
		// and the object keeps its own default.
		if (elseFlowActions.size() > 0) {
			Element childElement = context.createElement("else-block-fa");
			elem.appendChild(childElement);

			for (int i = 0; i < elseFlowActions.size(); i++) {
				Element tempElement = (Element) context.convertObject(elseFlowActions.get(i));
				childElement.appendChild(tempElement);
			}
		}
		
		return elem;
	}

	/**
	 * Builds a block from the decision reference's guid and name plus any FlowAction children in
	 * order. If several EntityRef children exist, the last one wins.
	 */
	private IfThenBlockFA convertToIfThenBlock(Element element,	Element2ObjectConversionContext context)	{
		IfThenBlockFA block = new IfThenBlockFA();
		
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) aNode;
				Object obj = context.convertElement(childElement);
				if (obj instanceof EntityRef) {
					block.setDecisionGuid(((EntityRef) obj).getGuid());
					block.setDecisionName(((EntityRef) obj).getName());
				} else if (obj instanceof FlowAction) {
					block.addFlowAction((FlowAction) obj);
				}
			}
		}
		
		return block;
	}
	
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		ConditionalFlowAction flowAction = new ConditionalFlowAction();
		
		// Process If-, Else-If- and Else-blocks
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childNode = (Element) aNode;
				String tagName = childNode.getTagName();
				// A second "if-block-fa" replaces the first, and a second "else-block-fa" replaces
				// the earlier else list. Else-if blocks accumulate.
				if ("if-block-fa".equals(tagName))	{
          IfThenBlockFA block = convertToIfThenBlock(childNode, context);
          flowAction.setIfThenBlock(block);
				} else	if ("elseif-block-fa".equals(tagName)) {
          IfThenBlockFA block = convertToIfThenBlock(childNode, context);
          flowAction.addElseIfThenBlock(block);
				} else if ("else-block-fa".equals(tagName)) {
          List elseFlowActions = convertChildFlowActionElements(childNode, context);
          flowAction.setElseFlowActions(elseFlowActions);
				}
			}
		}
		
		return flowAction;
	}
}
