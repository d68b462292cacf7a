/*
 * Collects what one decision table evaluation produced: detail objects and messages for the
 * satisfied conditions and for the actions, plus the table and rule names. The four lists are kept
 * separately and nothing pairs a detail with a message.
 */
package com.melsanix.qrules.network.event;

import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;

import java.util.ArrayList;
import java.util.List;

public class DecisionTableEvents extends AbstractEngineEvent {
	/**
	 * Initial capacities of 20 and 5 only size the lists; they grow as needed.
	 */
	private List satisfiedConditionEvents;
	private List satisfiedConditionMessages;
	private List actionEvents;
	private List actionEventMessages;
	
	private String ruleName;
	private String decisionTableName;

	public DecisionTableEvents(String projectName,String rulesetName,String dtName) {
		super(projectName, rulesetName);
		this.decisionTableName = dtName;
		this.satisfiedConditionEvents = new ArrayList(20);
		satisfiedConditionMessages = new ArrayList(20);
		this.actionEvents = new ArrayList(5);
		this.actionEventMessages = new ArrayList(5);
		
	}
	
	public void addActionEvent(ActionEventDetail eventDetail) {
		actionEvents.add(eventDetail);		
	}

	public void addActionEventMessage(String message) {
		actionEventMessages.add(message);		
	}

	public void addSatisfiedConditionEvent(ConditionEventDetail eventDetail) {
		satisfiedConditionEvents.add(eventDetail);
	}

	public void addSatisfiedConditionEventMessage(String message) {
		satisfiedConditionMessages.add(message);
	}

	/**
	 * Each list getter returns the live list, so changes made by callers show in this object.
	 */
	public List getActionEventMessages() {
		return actionEventMessages;
	}
	

	public List getActionEvents() {
		return actionEvents;
	}

	public String getDecisionTableName() {
		return decisionTableName;
	}

	/**
	 * Null until setRuleName is called, because the constructor does not set it.
	 */
	public String getRuleName() {
		return ruleName;
	}

	public List getSatisfiedConditionEventMessages() {
		return satisfiedConditionMessages;
	}
	
	public List getSatisfiedConditionEvents() {
		return satisfiedConditionEvents;
	}
	
	/**
	 * Clears all four lists and nulls the table and rule names, while the project and ruleset
	 * names stay; call setDecisionTableName before reusing the object.
	 */
	public void reset() {
		this.satisfiedConditionEvents.clear();
		this.actionEvents.clear();
		this.satisfiedConditionMessages.clear();
		this.actionEventMessages.clear();
		this.decisionTableName = null;
		this.ruleName = null;
	}
	
	public void setDecisionTableName(String dtName) {
		this.decisionTableName = dtName;
	}
	
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

}
