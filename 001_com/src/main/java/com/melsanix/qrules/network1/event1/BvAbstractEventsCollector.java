package com.melsanix.qrules.network1.event1;

/**
 * Adapter for every collector callback; each method is a no-op unless a subclass overrides it.
 */
public abstract class BvAbstractEventsCollector implements BvEventsCollector {

	public void afterFiringAction(BvActionEvent evt) {
		/** do nothing, may override */
	}

	public void afterFiringRule(BvRuleEvent evt) {
		/** do nothing, may override */
	}

	public void beforeFiringAction(BvActionEvent evt) {
		/** do nothing, may override */
	}

	public void beforeFiringRule(BvRuleEvent evt) {
		/** do nothing, may override */
	}

	public void conditionNotSatisfied(BvConditionEvent evt) {
		/** do nothing, may override */
	}

	public void conditionSatisfied(BvConditionEvent evt) {
		/** do nothing, may override */
	}

	public void decisionTableEvaluated(BvDecisionTableEvents evt) {
		// do nothing, may override
	}

	public void ruleSuppresedByMutex(BvMutexEvent evt) {
		/** do nothing, may override */
	}
}
