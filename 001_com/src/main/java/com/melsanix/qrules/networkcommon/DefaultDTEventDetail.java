/*
 * Collects the satisfied condition details and fired action details of one decision table rule, on
 * top of the project, ruleset, table and rule names passed to DTEventDetail. Details are appended
 * one at a time or in bulk. The getters copy each list into a fresh typed array in insertion
 * order.
 */
package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.eventdetails.DTEventDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of {@link DTEventDetail}.
 * 
 *  @see com.melsanix.qrules.eventdetails.DTEventDetail
 */
public class DefaultDTEventDetail extends DTEventDetail {

    /**
     * Both lists start empty with room for five entries and grow as needed; duplicates are kept.
     */
    private List conditionEventDetails = new ArrayList(5);
    private List actionEventDetails = new ArrayList(5);

    public DefaultDTEventDetail(String projectName, String rulesetName, 
                                String decisionTableName, String ruleName) {
        super(projectName, rulesetName, decisionTableName, ruleName);
    }

    public void addAllFiredActionEventDetailFromList(List list) {
        // A null list adds nothing; otherwise every element is appended after those already held.
        if (list != null) {
            actionEventDetails.addAll(list);
        }
    }

    public void addAllSatisfiedConditionEventDetailFromList(List list) {
        if (list != null) {
            conditionEventDetails.addAll(list);
        }
    }

    public void addFiredActionEventDetail(ActionEventDetail aed) {
        actionEventDetails.add(aed);
    }

    public void addSatisfiedConditionEventDetail(ConditionEventDetail ced) {
        conditionEventDetails.add(ced);
    }

    public ActionEventDetail[] getFiredActionsOfDecsionTable() {
        // Every element must be an ActionEventDetail, because toArray into that array type throws
        // ArrayStoreException for any other object added through the untyped bulk method.
        return (ActionEventDetail[]) actionEventDetails.toArray(new ActionEventDetail[0]);
    }

    public ConditionEventDetail[] getSatisfiedConditionsOfDecisionTable() {
        return (ConditionEventDetail[]) conditionEventDetails.toArray(new ConditionEventDetail[0]);
    }
}
