/*
 * Activation factory that builds ProfilableActivation objects, all sharing one
 * ReteExpressionEvaluator created in the constructor.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.RulePriority;

public class ProfilableActivationFactory implements ActivationFactory {

	private ReteExpressionEvaluator ruleEvaluator;

	public ProfilableActivationFactory() {
		ruleEvaluator = new ReteExpressionEvaluator();
	}

	/**
	 * Empty, since this factory keeps no activations of its own to clear.
	 */
	public void clearActivations(String ruleset) {
	}

	public Activation createActivation(ReteToken token, String rule,
			RulePriority priority) {
		return new ProfilableActivation(token, rule, priority, ruleEvaluator);
	}
}
