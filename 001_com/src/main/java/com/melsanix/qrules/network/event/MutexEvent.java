/*
 * Rule event for one rule suppressed by another through a mutex; it keeps the higher rule's name.
 */
package com.melsanix.qrules.network.event;

public class MutexEvent extends RuleEvent {
	protected String higherRuleName;
	
	/**
	 * Takes its arguments in the order projectName then rulesetName, like the other constructor.
	 */
	public MutexEvent(String projectName,String rulesetName) {
		super(projectName, rulesetName);
	}
	
	public MutexEvent(String projectName,String rulesetName,String higherRuleName,String lowerRuleName ) {
		// The lower rule is stored as the inherited rule name, so getRuleName and toString report
		// the lower rule.
		super(projectName,rulesetName,lowerRuleName);
		this.higherRuleName = higherRuleName;
	}

	public String getHigherRule() {
		return higherRuleName;
	}
	
	/**
	 * Keeps the same mapping as the constructor: the lower name goes to the inherited rule name
	 * and the higher name to higherRuleName.
	 */
	public void reset(String higherRuleName,String lowerRuleName) {
		super.reset(lowerRuleName);
		this.higherRuleName = higherRuleName;
	}

}
