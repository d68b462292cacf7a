/*
 * Creates activations that report string messages to the given collector; every activation shares
 * the one collector and the one ExpressionStringifier held by this factory.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.rom.RulePriority;

public class DefaultActivationFactoryWithStringMessage extends
		DefaultActivationFactory {

	public DefaultActivationFactoryWithStringMessage(EventsCollector eCollector) {
		collector = eCollector;
	}

	public Activation createActivation(ReteToken rt, String rule,
			RulePriority priority) {
		return new ActivationWithStringMessage(rt, rule, priority, eEvalWSM, collector);
	}

	
	public void clearActivations(String rulesetName) {				
	}
	
	/**
	 * Set as a field initializer, so it exists before any createActivation call.
	 */
	protected ExpressionStringifier eEvalWSM = new ExpressionStringifier();
	private EventsCollector collector;
	
}
