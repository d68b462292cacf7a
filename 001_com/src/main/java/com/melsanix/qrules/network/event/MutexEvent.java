package com.melsanix.qrules.network.event;

public class MutexEvent extends RuleEvent {
	protected String higherRuleName;
	
	/**
	 * Takes its arguments in the order rulesetName then projectName, yet passes them on as
	 * projectName, rulesetName.
	 */
	public MutexEvent(String rulesetName,String projectName) {
		super(rulesetName, projectName);
	}
	
	/**
	 * The lower rule, the suppressed one, is kept as the rule name in the parent class.
	 */
	public MutexEvent(String projectName,String rulesetName,String higherRuleName,String lowerRuleName ) {
		super(projectName,rulesetName,lowerRuleName);
		this.higherRuleName = higherRuleName;
	}

	public String getHigherRule() {
		return higherRuleName;
	}
	
	public void reset(String higherRuleName,String lowerRuleName) {
		super.reset(lowerRuleName);
		this.higherRuleName = higherRuleName;
	}

}
