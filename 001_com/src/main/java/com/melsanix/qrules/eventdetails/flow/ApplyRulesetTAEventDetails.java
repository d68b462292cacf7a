/*
 * Holds the name of an applied ruleset and the objects it was applied to, reporting task-action
 * kind code 1.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;

import java.util.Iterator;
import java.util.List;

public class ApplyRulesetTAEventDetails extends AbstractTaskActionEventDetails {
	protected String rulesetName;
	protected List appliedObjects;

	private int type = 1;

	public String getDisplayString() {
		return null;
	}

	public AbstractEventDetails getEventDetails() {
		return null;
	}

	/**
	 * Iterates the stored list directly; if appliedObjects was never set, this throws
	 * NullPointerException.
	 */
	public Iterator getAppliedObjects() {
		return appliedObjects.iterator();
	}

	public int getTaskActionType() {
		return type;
	}

	public String getAppliedRulesetName() {
		return rulesetName;
	}
}
