/*
 * Base for engine events that holds the project and ruleset names every event carries; it is
 * Serializable, so subclasses are as well.
 */
package com.melsanix.qrules.network.event;

import java.io.Serializable;

public abstract class AbstractEngineEvent implements Serializable {
	/**
	 * Protected so that subclasses such as RulesetEvent can reassign both names when an event is
	 * reused.
	 */
	protected String projectName;
	protected String rulesetName;

	public AbstractEngineEvent(String projectName,String rulesetName) {
		this.projectName = projectName;
		this.rulesetName = rulesetName;
	}
	
	public String getProjectName() {
		return projectName;
	}
	public String getRulesetName() {
		return rulesetName;
	}
}
