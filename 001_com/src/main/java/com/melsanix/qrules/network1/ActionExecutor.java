/*
 * Declares a single evaluate step that may fail with rule or insufficient-data exceptions.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;

public interface ActionExecutor {
	void evaluate() throws RuleException, InsufficientDataForEvaluationException;
}
