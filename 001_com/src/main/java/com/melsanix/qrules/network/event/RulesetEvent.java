/*
 * Event raised around a ruleset invocation; reset reuses it for another project and ruleset.
 */
package com.melsanix.qrules.network.event;

public class RulesetEvent extends AbstractEngineEvent {
	
	
	public RulesetEvent(String projectName,String rulesetName) {
		super(projectName, rulesetName);
	}
	
	public void reset(String projectName,String rulesetName) {
		this.projectName = projectName;
		this.rulesetName = rulesetName;
	}
	
	public String toString() {
		// Formats as [project:ruleset]; project p and ruleset r give "[p:r]".
		return new StringBuffer("[").append(projectName).append(":").append(rulesetName).append("]").toString();
	}

}
