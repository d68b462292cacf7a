/*
 * Describes the evaluation of one SimpleFact condition: the rules that use it, the token and
 * whether it came from the anti network. It also holds either a detail object or a message, and
 * each setter clears the other.
 */
package com.melsanix.qrules.network.event;

import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.network.ReteToken;
import com.melsanix.qrules.rom.SimpleFact;

public class ConditionEvent extends AbstractEngineEvent {
	protected String[] ruleNames;
	protected SimpleFact sFact;
	protected ReteToken token;
	/**
	 * Defaults to false when the four-argument constructor is used.
	 */
	protected boolean isFromAntiNetwork;
	protected ConditionEventDetail conditionEventDetail;
	protected String eventMessage;
	
	public ConditionEvent(String projectName,String rulesetName,String[] ruleNames,SimpleFact sFact) {
		super(projectName, rulesetName);
		this.ruleNames = ruleNames;
		this.sFact = sFact;
		this.isFromAntiNetwork = false;
		
	}

	public ConditionEvent(String projectName,String rulesetName,String[] ruleNames,SimpleFact sFact,boolean isFromAntiNetwork) {
		this(projectName, rulesetName, ruleNames, sFact);
		this.isFromAntiNetwork = isFromAntiNetwork;
	}

	public ConditionEventDetail getConditionEventDetail() {
		return conditionEventDetail;
	}

	public String getConditionEventMessage() {
		return eventMessage;
	}

	/**
	 * Returns the array the constructor received, not a copy.
	 */
	public String[] getNameOfRulesUsingThisCondition() {
		return ruleNames;
	}
	
	public SimpleFact getSimpleFact() {
		return sFact;
	}
	
	public ReteToken getToken() {
		return token;
	}
	
	public boolean isFromAntiNetwork() {
		return isFromAntiNetwork;
	}
	
	/**
	 * Only the token changes; the names, fact and flag stay as they were.
	 */
	public void reset(ReteToken token) {
		this.token = token;
	}

	/**
	 * Nulls the message so the detail is the only description.
	 */
	public void setConditionEventDetail(ConditionEventDetail conditionEventDetail) {
		this.eventMessage = null;
		this.conditionEventDetail = conditionEventDetail;
	}
	
	/**
	 * Nulls the detail and the token so the message is the only description.
	 */
	public void setConditionEventMessage(String message) {
		this.conditionEventDetail = null;
		this.token = null;
		this.eventMessage = message;
	}

		
	/**
	 * Throws NullPointerException if the event was built with a null fact.
	 */
	public String toString() {
		return sFact.toString();
	}

}
