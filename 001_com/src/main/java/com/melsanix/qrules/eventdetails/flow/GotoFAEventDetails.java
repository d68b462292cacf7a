/*
 * Records a goto flow action with its target stepNumber, reporting flow-action kind code 6.
 */
package com.melsanix.qrules.eventdetails.flow;

public class GotoFAEventDetails extends AbstractFlowActionEventDetails {
	protected int stepNumber;
	private int type = 6;

	public String getDisplayString() {
		return null;
	}

	/**
	 * @return int
	 */
	public int getStepNumber() {
		return stepNumber;
	}

	/**
	 * @return int
	 */
	public int getType() {
		return type;
	}
}
