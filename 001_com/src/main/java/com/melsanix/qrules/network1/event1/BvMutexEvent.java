/*
 * Rule event that also carries a higher rule name; reset updates both names through the parent's
 * reset and keeps the project and ruleset unchanged.
 */
package com.melsanix.qrules.network1.event1;

public class BvMutexEvent extends BvRuleEvent {

	protected String higherRuleName;

	public BvMutexEvent(String projectName, String rulesetName) {
		super(projectName, rulesetName);
	}

	public BvMutexEvent(
		String projectName,
		String rulesetName,
		String higherRuleName,
		String ruleName) {
		super(projectName, rulesetName, ruleName);
		this.higherRuleName = higherRuleName;

	}

	public String getHigherRule() {
		return (higherRuleName);
	}

	public void reset(String higherRuleName, String ruleName) {
		super.reset(ruleName);
		this.higherRuleName = higherRuleName;
	}
}
