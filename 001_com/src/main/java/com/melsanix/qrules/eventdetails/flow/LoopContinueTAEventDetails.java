/*
 * Marks a loop continue task action; it carries no data beyond kind code 11.
 */
package com.melsanix.qrules.eventdetails.flow;

public class LoopContinueTAEventDetails extends AbstractTaskActionEventDetails {
	private int type = 11;

	public String getDisplayString() {
		return null;
	}

	public int getTaskActionType() {
		return type;
	}

}
