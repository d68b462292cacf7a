/*
 * Base for flow-action details; each subclass reports its kind through getType.
 */
package com.melsanix.qrules.eventdetails.flow;

import com.melsanix.qrules.eventdetails.AbstractEventDetails;

public abstract class AbstractFlowActionEventDetails extends AbstractEventDetails {

	public abstract int getType();
}
