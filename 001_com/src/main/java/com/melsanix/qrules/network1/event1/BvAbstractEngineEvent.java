/*
 * Base for serializable engine events, holding the project and ruleset names that place an event;
 * the fields are protected so subclasses such as BvRulesetEvent can reassign them on reset.
 */
package com.melsanix.qrules.network1.event1;

import java.io.Serializable;

public abstract class BvAbstractEngineEvent implements Serializable {

	protected String projectName;
	protected String rulesetName;

	public BvAbstractEngineEvent(String projectName, String rulesetName) {
		this.projectName = projectName;
		this.rulesetName = rulesetName;
	}

	public String getProjectName() {
		return (projectName);
	}

	public String getRulesetName() {
		return (rulesetName);
	}
}
