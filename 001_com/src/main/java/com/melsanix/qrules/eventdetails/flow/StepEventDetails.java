package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;

import java.util.Iterator;
import java.util.List;

/**
 * This is the class that has the details of a step in a flow. The details
 * contain a list of flow actions that are inside this step.
 */
public class StepEventDetails extends AbstractEventDetails {
	protected List flowActionsEventDetails;
	protected int stepNumber;

	/**
	 * Throws NullPointerException if the list is unset; the count method fails the same way.
	 */
	public Iterator getFlowActionEventDetails() {
		return flowActionsEventDetails.iterator();
	}

	/**
	 * @return int
	 */
	public int getFlowActionEventDetailsCount() {
		return flowActionsEventDetails.size();
	}

	/**
	 * @return int
	 */
	public int getStepNumber() {
		return stepNumber;
	}
}
