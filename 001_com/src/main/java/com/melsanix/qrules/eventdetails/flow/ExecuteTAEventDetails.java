/*
 * Records an execute task action holding the objects it acted on, reporting task-action kind code
 * 2.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.ExpressionDetail;

import java.util.Iterator;
import java.util.List;

public class ExecuteTAEventDetails extends AbstractTaskActionEventDetails {
	protected List actionObjects;

	private int type = 2;

	public String getDisplayString() {
		return null;
	}

	public ExpressionDetail getExpressionDetails() {
		return null;
	}

	public int getTaskActionType() {
		return type;
	}

	/**
	 * Iterates actionObjects; the list must have been set, or NullPointerException follows.
	 */
	public Iterator getActionObjects() {
		return actionObjects.iterator();
	}
}
