/*
 * Marks the start of a flow; getType reports the fixed code 3.
 */
package com.melsanix.qrules.eventdetails.flow;

public class StartFAEventDetails extends AbstractFlowActionEventDetails {
	private int type = 3;

	public String getDisplayString() {
		return null;
	}

	public int getType() {
		return type;
	}
}
