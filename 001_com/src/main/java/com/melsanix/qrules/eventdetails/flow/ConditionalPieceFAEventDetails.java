package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;

import java.util.Iterator;
import java.util.List;

/**
 * This is the class that holds the conditional if and else if parts of a
 * conditional flow action. It has a decision name and a list of flow action
 * event details.
 */
public class ConditionalPieceFAEventDetails extends AbstractEventDetails {
	protected String decisionName;
	protected List flowActionEventDetails;

	/**
	 * Always returns null; use getDecisionName for the decision reference.
	 */
	public DecisionEventDetails getDecisionEventDetails() {
		return null;
	}

	/**
	 * @return java.lang.String
	 */
	public String getDecisionName() {
		return decisionName;
	}

	/**
	 * @return java.util.Iterator
	 */
	public Iterator getFlowActionEventDetails() {
		// Throws NullPointerException if the list is unset.
		return flowActionEventDetails.iterator();
	}
}
