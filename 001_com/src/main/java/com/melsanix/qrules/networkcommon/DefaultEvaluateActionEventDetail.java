package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.eventdetails.EvaluateActionEventDetail;
import com.melsanix.qrules.eventdetails.ExpressionDetail;

import java.util.List;

/**
 * This object stores the detail information of action.
 */
public class DefaultEvaluateActionEventDetail extends EvaluateActionEventDetail {

    /**
     * Fields are held by the superclass; only the action objects are set afterwards.
     */
    public DefaultEvaluateActionEventDetail(String projectName, String rulesetName, String ruleName,
            String actionString, ExpressionDetail expDetail) {
        super(projectName, rulesetName, ruleName, actionString, expDetail);
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setActionObjects(List actionObjects) {
        this.actionObjects = actionObjects;
    }

    /**
     * Returns a string representing this object
     * @return a string representing this object
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Only the action text is shown; the expression detail is left out.
        return actionString;
    }

}
