package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;

import java.util.Iterator;

/**
 * This is an abstract class and encapsulates the details of a flow task
 * that is to be invoked. The flowRulesetName captures the name of the
 * ruleset containing the flow.
 */
public abstract class TaskEventDetails extends AbstractEventDetails {
	/**
	 * Subclasses must supply the task actions and their count, keeping both consistent.
	 */
	protected String projectName;
	protected String flowRulesetName;
	protected String taskName;

	public String getFlowRulesetName() {
		return flowRulesetName;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getTaskName() {
		return taskName;
	}

    public abstract Iterator getEventDetailsOfTaskActions();
	
	public abstract int getTaskActionsEventDetailsCount();
}
