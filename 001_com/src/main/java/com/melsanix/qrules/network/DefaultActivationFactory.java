/*
 * Creates plain Activation objects for the rete network, all sharing the one expression evaluator
 * built in the constructor.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.RulePriority;

/**
 * The default factory for creating Activation instances.
 */
public class DefaultActivationFactory implements ActivationFactory {

	protected ReteExpressionEvaluator eEval;

	public DefaultActivationFactory() {
		eEval = new ReteExpressionEvaluator();
	}

	public Activation  createActivation(ReteToken rt, String rule,
			RulePriority priority) {
		return new Activation(rt, rule, priority, eEval);
	}

	/**
	 * Keeps no activations, so there is nothing to clear.
	 */
	public void clearActivations(String rulesetName) {

	}
	

}
