/*
 * Marks the end of a flow; getType reports the fixed code 4.
 */
package com.melsanix.qrules.eventdetails.flow;

public class EndFAEventDetails extends AbstractFlowActionEventDetails {
	private int type = 4;

	public String getDisplayString() {
		return null;
	}

	public int getType() {
		return type;
	}
}
