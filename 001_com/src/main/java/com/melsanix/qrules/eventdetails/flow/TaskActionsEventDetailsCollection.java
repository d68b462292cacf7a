/*
 * Wraps a serializable list of task-action details and exposes it only through an iterator and a
 * size.
 */
package com.melsanix.qrules.eventdetails.flow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskActionsEventDetailsCollection implements Serializable {
	protected List taskActionsEventDetails;

	public TaskActionsEventDetailsCollection() {
		super();
		// Starting with an empty ArrayList means a fresh collection counts 0 and iterates nothing
		// instead of throwing.
		taskActionsEventDetails = new ArrayList();
	}

	public Iterator getTaskActionsEventDetails() {
		return taskActionsEventDetails.iterator();
	}
	
	public int getTaskActionsEventDetailsCount() {
		return taskActionsEventDetails.size();
	}
}
