/*
 * Records a while task action: the body's task-action details and a loop count, reporting kind
 * code 8.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.ConditionEventDetail;

import java.util.Iterator;
import java.util.List;

public class WhileTAEventDetails extends AbstractTaskActionEventDetails {
	protected List taskActionsEventDetails;
	protected int loopCount;
	/**
	 * The field is protected, so a subclass can replace code 8; iterating needs
	 * taskActionsEventDetails set.
	 */
	protected int type = 8;

	public ConditionEventDetail getLoopConditionEventDetails() {
		return null;
	}

	public Iterator getTAEventDetails() {
		return taskActionsEventDetails.iterator();
	}

	public int getTaskActionType() {
		return type;
	}

	public int getWhileLoopCount() {
		return loopCount;
	}
}
