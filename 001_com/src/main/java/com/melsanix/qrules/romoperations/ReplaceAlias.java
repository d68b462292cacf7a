/*
 * Rewrites rule nodes whose class-and-member pair equals the search alias's pair, copying the
 * target fields of the replacement alias onto them. Each operateOn handler covers one node kind
 * and edits it in place. A search alias with any parameters is never applied. Actions and
 * references change only when neither alias is XML, and XML actions and references only when both
 * are.
 */
package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

/**
 * Changes all references and actions of one alias
 * into references and actions of another alias.
 */
public class ReplaceAlias extends AbstractRecursiveOperation {

	/**
	 * Both aliases are fixed at construction, and each handler compares a node's getPair() with
	 * search's pair.
	 */
	private Alias search;
	private Alias replace;

	/**
	 * Creates a new ReplaceAlias instance.
	 * @param search the alias that needs to be replaced
	 * @param replace the alias to start replacing it with
	 */
	public ReplaceAlias(Alias search, Alias replace){
		this.search = search;
		this.replace = replace;
	}
	
	public void operateOnAction(Action action){
		// Any parameter count above zero leaves the action unchanged, whatever its pair.
		if(search.getNumberOfParams() > 0){
			return;
		}
		// Pairing a Java alias with an XML alias changes nothing here, and the XML handlers also
		// refuse it.
		if(search.isXmlAlias() || replace.isXmlAlias()) {
			return;
		}
		if(action.getPair().equals(search.getPair())){
			action.setClassName(replace.getClassName());
			action.setMethodName(replace.getMemberName());
			// The replacement's var name is copied as it stands, null included.
			action.setVarName(replace.getVarName());
		}
	}
	public void operateOnReference(Reference reference){
		if(search.isXmlAlias() || replace.isXmlAlias()) {
			return;
		}
		if(reference.getPair().equals(search.getPair())){
			if(search.getNumberOfParams() > 0){
				return;
			}
			reference.setClassName(replace.getClassName());
			reference.setMethodName(replace.getMemberName());
			reference.setIsStatic(replace.isStatic());
		}
	}
	/**
	 * This handler has no XML check, so only the pair match and the parameter count decide.
	 */
	public void operateOnVariableReference(VariableReference variableReference){
		if(variableReference.getPair().equals(search.getPair())){
			if(search.getNumberOfParams() > 0){
				return;
			}
			variableReference.setVarName(replace.getVarName());
			variableReference.setMethodName(replace.getMemberName());
		}
		
	}

	public void operateOnXmlAction(XmlAction xmlAction){
		if(search.getNumberOfParams() > 0){
			return;
		}
		// Both aliases must be XML; if only one is, the node stays unchanged.
		if(!(search.isXmlAlias() && replace.isXmlAlias())) {
			return;
		}
		if(xmlAction.getPair().equals(search.getPair())){
			xmlAction.setSchemaName(replace.getSchemaName());
			xmlAction.setElementName(replace.getElementName());
			xmlAction.setPropertyName(replace.getPropName());
			xmlAction.setXpath(replace.getXpath());
			xmlAction.setReturnType(replace.getReturnType());
			xmlAction.setMethodName(replace.getMemberName());
		}
	}
	public void operateOnXmlReference(XmlReference xmlReference){
		if(!(search.isXmlAlias() && replace.isXmlAlias())) {
			return;
		}
		if(xmlReference.getPair().equals(search.getPair())){
			if(search.getNumberOfParams() > 0){
				return;
			}
			xmlReference.setSchemaName(replace.getSchemaName());
			xmlReference.setElemName(replace.getElementName());
			xmlReference.setPropName(replace.getPropName());
			xmlReference.setXpath(replace.getXpath());
			xmlReference.setReturnType(replace.getReturnType());
			xmlReference.setMethodName(replace.getMemberName());
		}
		
	}

}
