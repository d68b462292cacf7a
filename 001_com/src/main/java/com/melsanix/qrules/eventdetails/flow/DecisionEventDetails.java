/*
 * Describes a decision by project, ruleset and decision name, plus a list of task-action details;
 * ConditionalPieceFAEventDetails declares this type as its decision accessor's result.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;

import java.util.Iterator;
import java.util.List;

public class DecisionEventDetails extends AbstractEventDetails {
	protected String projectName;
	protected String rulesetName;
	protected String decisionName;
	protected List taskActionsEventDetails;

	public ConditionEventDetail getConditionEventDetails() {
		return null;
	}

	/**
	 * @return java.lang.String
	 */
	public String getDecisionName() {
		return decisionName;
	}

	/**
	 * @return java.lang.String
	 */
	public String getProjectName() {
		return projectName;
	}

	public String getRulesetName() {
		return rulesetName;
	}

	/**
	 * @return java.util.Iterator
	 */
	public Iterator getTaskActionsEventDetails() {
		// Reads the same list as the count method, so a count of 2 means this iterator yields 2
		// elements.
		return taskActionsEventDetails.iterator();
	}

	/**
	 * Calls size() on the list, so a null list throws NullPointerException here too.
	 */
	public int getCountOfEventDetailsOfTaskAction() {
		return taskActionsEventDetails.size();
	}
}
