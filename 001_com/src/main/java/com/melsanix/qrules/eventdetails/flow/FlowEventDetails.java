package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;

import java.util.Iterator;
import java.util.List;

/**
 * This is the class that contains the details of a flow. This consists of a
 * list of steps and the isMainFlow indicator as to whether this is the main
 * flow.
 */
public class FlowEventDetails extends AbstractEventDetails {
	protected boolean isMainFlow;
	protected List stepEventDetails;
	protected String flowName;

	/**
	 * @return java.lang.String
	 */
	public String getFlowName() {
		return flowName;
	}

	/**
	 * @return java.util.Iterator
	 */
	public Iterator getStepEventDetails() {
		// Throws NullPointerException if stepEventDetails is unset.
		return stepEventDetails.iterator();
	}

	public int getStepEventDetailsCount() {
		return stepEventDetails.size();
	}

	/**
	 * @return boolean
	 */
	public boolean isMainFlow() {
		return isMainFlow;
	}
}
