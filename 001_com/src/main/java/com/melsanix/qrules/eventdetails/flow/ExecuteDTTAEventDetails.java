/*
 * Records a task action that runs a decision table identified by dtName, reporting task-action
 * kind code 9.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.DTEventDetail;

public class ExecuteDTTAEventDetails extends AbstractTaskActionEventDetails {
	protected String dtName;
	private int type = 9;

	public String getDisplayString() {
		return null;
	}

	public DTEventDetail getDtEventDetails() {
		return null;
	}

	/**
	 * @return java.lang.String
	 */
	public String getDecisionTableName() {
		// Returns the dtName field; only the getter name spells it out.
		return dtName;
	}

	public int getTaskActionType() {
		return type;
	}
}
