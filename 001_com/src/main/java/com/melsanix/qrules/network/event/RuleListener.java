/*
 * Callbacks for rule firing and for mutex suppression.
 */
package com.melsanix.qrules.network.event;

public interface RuleListener extends EngineListener {

	public void afterFiringRule(RuleEvent event);
	public void beforeFiringRule(RuleEvent event);
	public void ruleSuppresedByMutex(MutexEvent event);
}
