/*
 * Walks an action and everything it reaches, including variable definitions and decision-table
 * actions, and collects the distinct class names and XML kinds it asserts or references.
 * identifyKindsInAction hands this operation to the action's doRecursive, and the operateOn
 * methods add kinds to a list kept in first-seen order without duplicates. The ruleset resolves
 * variable names and decision table guids. The instance keeps its lists between calls, so reset
 * clears them before reuse.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

import java.util.ArrayList;
import java.util.List;

public class IdentifyKindsInActionRecursiveOperation extends AbstractRecursiveOperation {

	private Ruleset ruleset;
	/**
	 * Names of the variables being visited, used as a stack; identifiedKinds keeps kinds in
	 * first-seen order.
	 */
	private List visitingVariables;
	private List identifiedKinds;
	
	public IdentifyKindsInActionRecursiveOperation(Ruleset ruleset) {
		this.ruleset = ruleset;
		visitingVariables = new ArrayList();
		identifiedKinds = new ArrayList();
	}
	
	/**
	 * Returns a copy, so later visits or a reset do not change a list a caller already holds.
	 */
	public List getIdentifiedKinds() {
		return new ArrayList(identifiedKinds);
	}
	
	/**
	 * Only Action, XmlAction and RefAction are accepted; anything else, including null, throws
	 * IllegalArgumentException.
	 */
	public void identifyKindsInAction(Object action) {
		// let the action visit itself with this operation
		if (action instanceof Action) {
			((Action)action).doRecursive(this);
		} else if (action instanceof XmlAction) {
			((XmlAction)action).doRecursive(this);
		} else if (action instanceof RefAction) {
			((RefAction)action).doRecursive(this);
		} else {
			throw new IllegalArgumentException(
					new StringBuffer("Unsupported action: ").append(action).toString());
		}
	}
	
	/**
	 * A variable whose name is already on the stack is skipped, which stops a definition that
	 * refers back to itself from recursing forever. Assignable variables are pushed but not
	 * descended into. The last entry is removed afterwards; nested visits have already removed
	 * their own entries, so it is this variable's name.
	 */
	private void visitVariable(Variable variable) {
		String variableName = variable.getName();
		// the name list guards against visiting a variable recursively
		if (!visitingVariables.contains(variableName)) {
			visitingVariables.add(variableName);
			if (variable.isAssignable()) {
				// don't visit the variable
			} else {
				variable.doRecursive(this);
			}
			visitingVariables.remove(visitingVariables.size() - 1);
		}
	}
	
	/**
	 * Static actions, and actions that name a variable the ruleset does not know, add nothing; an
	 * action with no variable name records its class name.
	 */
	public void operateOnAction(Action action) {
		// only actions of type 1 (assertion into working memory) are considered
		if (action.getType() == Action.EVALUATE) {
			if (action.isItStatic()) {
				return;
			}
			
			String variableName = action.getVarName();
			if (variableName != null && variableName.length() != 0) {
				Variable variable = (Variable)ruleset.getVariable(variableName);
				if (variable == null) {
					return;
				}
				visitVariable(variable);
			} else {
				// this is being asserted in working memory. remember this kind
				String className = action.getClassName().intern();
				if (!NetworkUtil.containsObject(identifiedKinds, className)) {
					identifiedKinds.add(className);
				}
			}
		}
	}
			
	public void operateOnRefAction(RefAction refAction) {
		// Only decision-table evaluation references are supported. A table missing from the
		// ruleset is ignored; otherwise the action of each action stub is walked in turn.
		if (refAction.getType() != RefAction.RA_EVALUATE_DECISION_TABLE) {
			throw new UnsupportedOperationException(
					new StringBuffer("Unknown RefAction type ").append(
							refAction.getType()).append(", [").append(refAction).append("]").toString());
		}
		DecisionTable decisionTable = ruleset.getDecisionTableByGuid(refAction.getRefId());
		if (decisionTable == null) {
			return;
		}

		// visit the actions of all the ActionStubs of the DecisionTable
		int count = decisionTable.getActionStubCount();
		for (int i = 0; i < count; i++) {
			ActionStub actionStub = decisionTable.getActionStubAt(i);
			Object action = actionStub.getAction();
			identifyKindsInAction(action);
		}
	}
	
	public void operateOnReference(Reference ref) {
		if (!ref.isItStatic()) {
			// Only non-static references record their class name, interned so equal names share
			// one String instance.
			String className = ref.getClassName().intern();
			if (!NetworkUtil.containsObject(identifiedKinds, className)) {
				identifiedKinds.add(className);
			}
		}		
	}
	
	public void operateOnVariableReference(VariableReference varRef) {
		String variableName = varRef.getVarName();
		Variable variable = (Variable)ruleset.getVariable(variableName);
		if (variable == null) {
			return;
		}
		visitVariable(variable);
	}
	
	public void operateOnXmlAction(XmlAction xmlAction) {
		int type = xmlAction.getType();
		// Only XML actions of type 1 record their kind; other types add nothing.
		if (type == 1) {
			String xmlKind = xmlAction.getXmlKind();
			if (!NetworkUtil.containsObject(identifiedKinds, xmlKind)) {
				identifiedKinds.add(xmlKind);
			}
		}
	}
	
	public void operateOnXmlReference(XmlReference xmlRef) {
		String xmlKind = xmlRef.getKind();
		if (!NetworkUtil.containsObject(identifiedKinds, xmlKind)) {
			identifiedKinds.add(xmlKind);
		}
	}
	
	/**
	 * Clears both lists so the same instance can identify kinds for another action.
	 */
	public void reset() {
		visitingVariables.clear();
		identifiedKinds.clear();
	}
}
