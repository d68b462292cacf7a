/*
 * Records a for-each task action: the implicit variable's type name, a loop count and the body's
 * task-action details, reporting kind code 7.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.ConditionEventDetail;

import java.util.Iterator;
import java.util.List;

public class ForEachTAEventDetails extends AbstractTaskActionEventDetails {
	protected String implicitVariableTypeName;
	protected int loopCount;
	protected List taskActionsEventDetails;

	/**
	 * Unlike most sibling classes, type is protected rather than private, so a subclass can change
	 * the code that getTaskActionType reports.
	 */
	protected int type = 7;

	public ConditionEventDetail getLoopConditionEventDetails() {
		return null;
	}

	public Iterator getTAEventDetails() {
		return taskActionsEventDetails.iterator();
	}

	public int getTaskActionType() {
		return type;
	}

	/**
	 * @return int
	 */
	public int getForEachLoopCount() {
		return loopCount;
	}

	/**
	 * @return java.lang.String
	 */
	public String getImplicitVariableTypeName() {
		return implicitVariableTypeName;
	}
}
