/*
 * Records the abort step of a flow, holding an abort message and reporting flow-action kind code
 * 5.
 */
package com.melsanix.qrules.eventdetails.flow;

public class AbortFAEventDetails extends AbstractFlowActionEventDetails {
	protected String abortMessage;
	private int type = 5;

	public String getDisplayString() {
		return null;
	}

	public String getAbortMessage() {
		return abortMessage;
	}

	public int getType() {
		return type;
	}
}
