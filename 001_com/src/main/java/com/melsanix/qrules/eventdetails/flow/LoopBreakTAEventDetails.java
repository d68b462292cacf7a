/*
 * Marks a loop break task action; it carries no data beyond kind code 10.
 */
package com.melsanix.qrules.eventdetails.flow;

public class LoopBreakTAEventDetails extends AbstractTaskActionEventDetails {
	private int type = 10;

	public String getDisplayString() {
		return null;
	}

	public int getTaskActionType() {
		return type;
	}

}
