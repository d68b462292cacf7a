/*
 * Maps an ApplyRuleTaskAction to an "applyrule-ta" element and back. The variable name travels as
 * the variablename attribute, rule references as converted EntityRef children and arguments as
 * converted Argument children. Writing appends every rule reference before any argument. Reading
 * converts all children once and pulls the two groups out by element name. Unlike the other
 * handlers here, convertToObject constructs the action directly with new rather than through the
 * context.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ApplyRuleTaskAction;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.EntityRef;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Convert <code>ApplyRuleTaskAction</code>.
 */
 
public class ApplyRuleTaskActionConversionHandler extends AbstractConversionHandler {

	private static String targetClassName = "com.melsanix.qrules.rom.ApplyRuleTaskAction";
	private static String targetElementName = "applyrule-ta";

	public ApplyRuleTaskActionConversionHandler() {
		
		super(targetElementName, targetClassName);
	}
	
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		ApplyRuleTaskAction taskAction = (ApplyRuleTaskAction) object;
		
		Element elem = context.createElement(targetElementName);
		DOMHelper.setAttribute(elem, "variablename", taskAction.getVariableName() );
		
		List ruleReferences = taskAction.getRuleReferences();
		
		// Rule references are written in list order, each through the context's converter for
		// EntityRef.
		for (int i = 0; i < ruleReferences.size(); i++ ) {
			EntityRef entityRef = (EntityRef) ruleReferences.get(i);
			Element childElement = context.convertObject(entityRef);
			
			elem.appendChild(childElement);
		}
		
		List arguments = taskAction.getArguments();
		
		// Arguments follow all rule references, also in list order.
		for (int i = 0; i < arguments.size(); i++) {
			Argument arg = (Argument) arguments.get(i);
			Element childElement = context.convertObject(arg);
			elem.appendChild(childElement);
		}
		
		return elem;
	}
	
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		// Constructed directly, so unlike the other handlers this never returns null for a failed
		// instantiation.
		ApplyRuleTaskAction taskAction = new ApplyRuleTaskAction();
		
		String variableName = DOMHelper.getStringAttribute(element, "variablename");
		taskAction.setVariableName(variableName);
		
		// Children are converted once; both lists below come from this single iterator, selected
		// by the entityref and argument element names.
		ChildObjectsIterator iterator = context.convertChildren(element);
		List ruleReferences = iterator.getObjects("entityref");
		// The list from the iterator is handed straight to the action rather than copied element
		// by element.
		taskAction.setRuleReferences(ruleReferences);
		
		List arguments = iterator.getObjects("argument");
		taskAction.setArguments(arguments);
		
		return taskAction;
	}

	
	
	

}
