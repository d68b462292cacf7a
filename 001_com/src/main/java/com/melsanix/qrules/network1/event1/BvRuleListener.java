/*
 * Callbacks before and after a rule fires, and when a mutex suppresses a rule.
 */
package com.melsanix.qrules.network1.event1;

public interface BvRuleListener extends BvEngineListener {

	public void afterFiringRule(BvRuleEvent evt);

	public void beforeFiringRule(BvRuleEvent evt);

	public void ruleSuppresedByMutex(BvMutexEvent evt);
}
