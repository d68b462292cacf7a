/*
 * Activation subclass that adds no behaviour of its own and passes token, rule, priority and
 * evaluator straight to Activation.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.RulePriority;

public class ProfilableActivation extends Activation {

	public ProfilableActivation(ReteToken token, String rule,
			RulePriority priority, ReteExpressionEvaluator evaluator) {
		super(token, rule, priority, evaluator);

	}

}
