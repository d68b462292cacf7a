/*
 * Rule action that evaluates a right-hand-side parse tree and stores the value in a named
 * variable. It then asks the network's variable store to re-evaluate the rules that involve that
 * variable.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.Variable;

public class VariableAssignmentAction extends RuleAction {
	public VariableAssignmentAction(
		String ruleName,
		RuleEvaluationContext context,
		String variableName,
		PTNode rhsPTNode) {
		super(ruleName, context);
		if (variableName == null) {
			throw new IllegalArgumentException("variableName cannot be null");
		}
		if (rhsPTNode == null) {
			throw new IllegalArgumentException("rhsPTNode cannot be null");
		}
		this.variableName = variableName;
		this.valueNode = rhsPTNode;
	}

	public void evaluate() throws RuleException, InsufficientDataForEvaluationException {
		try {
			// evaluate the RHS PTNode and store the value into the variableName
			Value value = context.getWorkingMemory().evaluate(valueNode);
			// Unlike AssignTask, this passes a null result to setVariable too.
			context.setVariable(variableName, value, true);
		} catch (com.melsanix.qrules.network1.EvaluationException ex) {
			// Only EvaluationException is wrapped; RuleException and
			// InsufficientDataForEvaluationException pass through unchanged.
			throw new RuleException(ex);
		}
		Variable var = context.getVariable(variableName);
		// Dependents are re-evaluated only after the value is stored, and only when the variable
		// exists and the context is itself a BvReteNetwork.
		if (var != null && context instanceof BvReteNetwork) {
			reevaluateDependents(var);
		}
	}

	protected void reevaluateDependents(Variable var) throws RuleException,
			InsufficientDataForEvaluationException {
		((BvReteNetwork) context).getVariableStore().revaluateRulesInvolvingVariable(var);

	}

	private String variableName;
	private PTNode valueNode;
}
