/*
 * Records an assert task action: the asserted object and its argument list, reporting kind code 4.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.ExpressionDetail;

import java.util.Iterator;
import java.util.List;

public class AssertTAEventDetails extends AbstractTaskActionEventDetails {
	protected Object assertedObject = null;
	protected List argumentsList;
	private int type = 4;

	public String getDisplayString() {
		return null;
	}

	public ExpressionDetail getExpressionDetails() {
		return null;
	}

	public Object getAssertedObject() {
		return assertedObject;
	}

	public int getTaskActionType() {
		return type;
	}

	/**
	 * Iterates argumentsList, so the list must be set before this is called; a null list throws
	 * NullPointerException.
	 */
	public Iterator getArgumentsList() {
		return argumentsList.iterator();
	}
}
