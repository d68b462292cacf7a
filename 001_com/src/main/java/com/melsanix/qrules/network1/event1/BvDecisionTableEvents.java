/*
 * Collects the results of one decision table evaluation: satisfied condition details and action
 * details, each with a separate list of plain messages, plus the rule and table names. The getters
 * return the live lists, so callers see later additions, and reset empties them in place. reset
 * also sets both names to null, so before reuse setDecisionTableName and setRuleName must be
 * called again.
 */
package com.melsanix.qrules.network1.event1;

import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;

import java.util.ArrayList;
import java.util.List;

public class BvDecisionTableEvents extends BvAbstractEngineEvent {

    private List satisfiedConditionEvents;
    private List satisfiedConditionEventMessages;
    private List actionEvents;
    private List actionEventMessages;
    /**
     * Stays null until setRuleName is called, since the constructor does not set it.
     */
    private String ruleName;
    private String decisionTableName;

    public BvDecisionTableEvents(String projectName, String rulesetName, String decisionTableName) {
        super(projectName, rulesetName);
        this.decisionTableName = decisionTableName;
        // The capacities of 20 and 5 only size the backing arrays at the start; the lists still
        // grow past them.
        this.satisfiedConditionEvents = new ArrayList(20);
        this.satisfiedConditionEventMessages = new ArrayList(20);
        this.actionEvents = new ArrayList(5);
        this.actionEventMessages = new ArrayList(5);
    }

    public void addActionEvent(ActionEventDetail event) {
        actionEvents.add(event);
    }

    public void addActionEventMessage(String message) {
        actionEventMessages.add(message);
    }

    public void addSatisfiedConditionEvent(ConditionEventDetail event) {
        satisfiedConditionEvents.add(event);
    }

    public void addSatisfiedConditionEventMessage(String message) {
        satisfiedConditionEventMessages.add(message);
    }

    public List getActionEventMessages() {
        return actionEventMessages;
    }

    public List getActionEvents() {
        return actionEvents;
    }

    public String getDecisionTableName() {
        return decisionTableName;
    }

    public String getRuleName() {
        return ruleName;
    }

    public List getSatisfiedConditionEventMessages() {
        return satisfiedConditionEventMessages;
    }

    public List getSatisfiedConditionEvents() {
        return satisfiedConditionEvents;
    }

    public void reset() {
        satisfiedConditionEvents.clear();
        actionEvents.clear();
        satisfiedConditionEventMessages.clear();
        actionEventMessages.clear();
        decisionTableName = null;
        ruleName = null;
    }

    public void setDecisionTableName(String dtName) {
        this.decisionTableName = dtName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

}
