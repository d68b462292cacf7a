/*
 * Records an assignment task action by the assigned variable's name, reporting task-action kind
 * code 3.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.ExpressionDetail;

public class AssignTAEventDetails extends AbstractTaskActionEventDetails {
	protected String variableName;
	private int type = 3;

	public String getDisplayString() {
		return null;
	}

	public ExpressionDetail getExpressionEventDetails() {
		return null;
	}

	/**
	 * @return java.lang.String
	 */
	public String getVariableName() {
		return variableName;
	}

	/**
	 * The code 3 is fixed per instance; no shown member changes it.
	 */
	public int getTaskActionType() {
		return type;
	}
}
