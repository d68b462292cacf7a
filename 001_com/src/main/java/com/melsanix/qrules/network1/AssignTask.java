/*
 * Assigns the value of a prebuilt expression tree to a named flow variable. The constructor finds
 * the variable and builds the tree once, typed to the variable's type. doExecute runs inside the
 * inherited execute, between the context's before and after notifications, and evaluates the tree
 * through the context's working memory.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Variable;

/**
 * Task that puts a value into a variable
 */
public class AssignTask extends AbstractTask {
	private String variableName;
	private PTNode expressionNode;

	/**
	 * Constructor for AssignTask.
	 */
	public AssignTask(IFlowEvaluationContext context, AssignTaskAction action) {
		super(context, action);
		this.variableName = action.getVariableName();
		if (this.variableName == null) {
			throw new IllegalArgumentException("variableName in AssignTaskAction is null");
		}
		Expression exp = action.getExpression();
		// With no expression there is no variable lookup and expressionNode stays null, so
		// doExecute does nothing.
		if (exp != null) {
			Variable variable = context.getVariable(variableName);
			if (variable == null) {
				throw new IllegalArgumentException("No variable with name " + variableName);
			}
			this.expressionNode =
				ParseTreeBuilder.buildExpression(context, variable.getType(), exp);
		}

	}

	protected void doExecute() throws TaskException {
		// evaluate task action expression
		Value value;
		if (expressionNode != null) {
			NodeEvaluator ptEvaluator = context.getWorkingMemory();

			try {
				value = ptEvaluator.evaluate(this.expressionNode);
				// A null result leaves the variable as it was.
				if (value != null) {
					context.setVariable(variableName, value, false);
				}
			} catch (com.melsanix.qrules.network1.EvaluationException ex) {
				// Each evaluation failure is rethrown as a TaskException with the original
				// exception as its cause.
				throw new TaskException(ex.getMessage(), ex);
			} catch (InsufficientDataForEvaluationException ex) {
				throw new TaskException(ex.getMessage(), ex);
			} catch (RuleException ex) {
				throw new TaskException(ex.getMessage(), ex);
			}

		}
	}

}
