/*
 * Records a retract task action by the retracted type's name, reporting task-action kind code 5.
 */
package com.melsanix.qrules.eventdetails.flow;

public class RetractTAEventDetails extends AbstractTaskActionEventDetails {
	protected String typeName;

	private int type = 5;

	public String getDisplayString() {
		return null;
	}

	public int getTaskActionType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}
}
