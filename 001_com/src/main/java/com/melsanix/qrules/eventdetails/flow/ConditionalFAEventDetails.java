/*
 * Models a conditional flow action as one if piece, a list of else-if pieces and a list of else
 * flow actions; getType reports code 2.
 */
package com.melsanix.qrules.eventdetails.flow;

import java.util.Iterator;
import java.util.List;

public class ConditionalFAEventDetails extends AbstractFlowActionEventDetails {
	protected ConditionalPieceFAEventDetails ifeventDetails;
	protected List elseifEventDetails;
	protected List elseflowActionEventDetails;
	private int type = 2;

	public ConditionalPieceFAEventDetails getIfEventDetails() {
		return ifeventDetails;
	}

	/**
	 * Both iterator methods call iterator() on their lists, so each list must be non-null or
	 * NullPointerException follows.
	 */
	public Iterator getElseIfEventDetails() {
		return elseifEventDetails.iterator();
	}

	public Iterator getElseEventDetails() {
		return elseflowActionEventDetails.iterator();
	}

	public int getType() {
		return type;
	}
}
