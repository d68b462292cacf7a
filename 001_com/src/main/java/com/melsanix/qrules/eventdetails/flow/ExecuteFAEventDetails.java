/*
 * Records a flow action that executes a flow named by flowName, reporting flow-action kind code 0.
 */
package com.melsanix.qrules.eventdetails.flow;

public class ExecuteFAEventDetails extends AbstractFlowActionEventDetails {
	private String flowName;
	private int type = 0;

	public String getDisplayString() {
		return null;
	}

	/**
	 * @return java.lang.String
	 */
	public String getFlowName() {
		return flowName;
	}

	/**
	 * @return int
	 */
	public int getType() {
		return type;
	}
}
