/*
 * Creates activations that report detailed events to the given collector; every activation shares
 * the one collector and the one ExpressionDetailEvaluator held by this factory.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.rom.RulePriority;

public class DefaultActivationFactoryWithEventDetails extends
		DefaultActivationFactory {

	public DefaultActivationFactoryWithEventDetails(EventsCollector eCollector) {
		collector = eCollector;
	}

	public Activation createActivation(ReteToken rt, String rule,
			RulePriority priority) {
		return new ActivationWithEventDetails(rt, rule, priority, eEvalWD, collector);
	}

	
	public void clearActivations(String rulesetName) {				
	}
	
	/**
	 * Set as a field initializer, so it exists before any createActivation call.
	 */
	protected ExpressionDetailEvaluator eEvalWD = new ExpressionDetailEvaluator();
	private EventsCollector collector;
	
}
