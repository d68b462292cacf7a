/*
 * Callbacks for a condition that matched or failed to match a fact.
 */
package com.melsanix.qrules.network1.event1;

public interface BvConditionListener extends BvEngineListener {
	public void conditionNotSatisfied(BvConditionEvent evt);

	public void conditionSatisfied(BvConditionEvent evt);
}
