/*
 * Callbacks for a condition that held or failed.
 */
package com.melsanix.qrules.network.event;

public interface ConditionListener extends EngineListener {

	public void conditionNotSatisfied(ConditionEvent event);
	public void conditionSatisfied(ConditionEvent event);
}
