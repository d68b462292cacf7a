/*
 * Base for actions run when a rule fires. It holds the rule name and the evaluation context,
 * rejects either when null, and leaves evaluate to subclasses.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;

public abstract class RuleAction implements RuleEvaluable {
	protected String ruleName;

	public RuleAction(String ruleName, RuleEvaluationContext context) {
		if (ruleName == null) {
			throw new IllegalArgumentException("ruleName cannot be null");
		}
		this.ruleName = ruleName;
		if (context == null) {
			throw new IllegalArgumentException("ruleContext cannot be null");
		}
		this.context = context;
	}

	/**
	 * Subclasses reach working memory and variables through the protected context.
	 */
	public abstract void evaluate() throws RuleException, InsufficientDataForEvaluationException;

	public String getRuleName() {
		return ruleName;
	}

	protected RuleEvaluationContext context;
}
