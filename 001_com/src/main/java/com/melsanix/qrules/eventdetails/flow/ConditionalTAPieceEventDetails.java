/*
 * Holds one branch of a conditional task action as a list of task-action details, exposed by
 * iterator and count.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;

import java.util.Iterator;
import java.util.List;

public class ConditionalTAPieceEventDetails extends AbstractEventDetails {
	protected List taskActionsEventDetails;

	public ConditionEventDetail getConditionEventDetails() {
		return null;
	}

	public Iterator getEventDetailsOfTaskActions() {
		return taskActionsEventDetails.iterator();
	}
	/**
	 * Gives the number of elements getEventDetailsOfTaskActions yields; both need the list set,
	 * else NullPointerException.
	 */
	public int getTaskActionsEventDetailsCount() {
		return taskActionsEventDetails.size();
	}
}
