/*
 * Carries the name of one rule around its firing; reset reuses the object for another rule.
 */
package com.melsanix.qrules.network.event;

public class RuleEvent extends AbstractEngineEvent {
	
	protected String ruleName;
	
	public RuleEvent(String projectName,String rulesetName) {
		super(projectName, rulesetName);
	}

	public RuleEvent(String projectName,String rulesetName,String ruleName) {
		this(projectName,rulesetName);
		this.ruleName = ruleName;
	}
	
	public String getRuleName() {
		return ruleName;
	}
	
	public void reset(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * Returns null for an event built without a rule name.
	 */
	public String toString() {
		return ruleName;
	}

}
