/*
 * Callback pair that receives a RulesetEvent before and after a ruleset is invoked.
 */
package com.melsanix.qrules.network.event;

public interface RulesetListener extends EngineListener {

	public void afterInvokingRuleset(RulesetEvent event);
	public void beforeInvokingRuleset(RulesetEvent event);
}
