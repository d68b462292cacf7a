package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.eventdetails.ActionEventDetail;

/**
 * This object stores the detail information of action.
 */
public class DefaultActionEventDetail extends ActionEventDetail {

	/**
	 * Only passes its arguments on; everything is stored by the superclass.
	 */
	public DefaultActionEventDetail(String projectName, String rulesetName, String ruleName,
			String actionString) {
		super(projectName, rulesetName, ruleName, actionString);
	}

	/**
	 * Returns a string representing the action detail
	 * @return a string representing the action detail
	 * @see com.melsanix.qrules.eventdetails.ActionEventDetail#toString()
	 */
	public String toString() {
		// Shows the raw action text passed at construction.
		return actionString;
	}
}
