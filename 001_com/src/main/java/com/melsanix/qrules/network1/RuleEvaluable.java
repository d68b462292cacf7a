package com.melsanix.qrules.network1;

/**
 * An action of a rule, run by the activation that fires the rule.
 */
public interface RuleEvaluable extends ActionExecutor {
}
