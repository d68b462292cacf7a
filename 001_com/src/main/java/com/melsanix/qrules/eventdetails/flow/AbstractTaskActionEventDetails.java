/*
 * Base for task-action details; each subclass reports its kind through getTaskActionType.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;

public abstract class AbstractTaskActionEventDetails extends AbstractEventDetails {

	public abstract int getTaskActionType();
}
