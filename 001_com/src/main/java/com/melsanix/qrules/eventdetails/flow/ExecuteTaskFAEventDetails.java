/*
 * Records a flow action that runs a task named by taskName, reporting flow-action kind code 1, and
 * declares an accessor typed as TaskEventDetails.
 */
package com.melsanix.qrules.eventdetails.flow;

public class ExecuteTaskFAEventDetails extends AbstractFlowActionEventDetails {
	protected String taskName;
	private int type = 1;

	public String getDisplayString() {
		return null;
	}

	public TaskEventDetails getTaskEventDetails() {
		return null;
	}

	/**
	 * @return java.lang.String
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * @return int
	 */
	public int getType() {
		return type;
	}
}
