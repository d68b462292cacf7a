package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.AssignActionEventDetail;
import com.melsanix.qrules.eventdetails.ExpressionDetail;

/**
 * This object stores the detail information of assignment action.
 */
public class DefaultAssignActionEventDetail extends AssignActionEventDetail {

	/**
	 * All fields, including the evaluated value and the action text, are held by the superclass.
	 */
	public DefaultAssignActionEventDetail(String projectName, String rulesetName, String ruleName,
			                              String varName, ExpressionDetail expDetail,
			                              ValueObject value, String actionString) {
		super(projectName, rulesetName, ruleName, varName, expDetail, value, actionString);
	}

	/**
	 * Returns a string representing this object
	 * @return a string representing this object
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Only the action text is shown; the variable name and value are not part of the string.
		return actionString;
	}
}
