/*
 * Reports a condition test on a fact, with the names of the rules that share the condition and a
 * flag for whether it came from the anti network. A structured detail or a plain message can be
 * attached. Each setter clears the other, so at most one of them is non-null.
 */
package com.melsanix.qrules.network1.event1;

import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.rom.SimpleFact;

public class BvConditionEvent extends BvAbstractEngineEvent {

    protected String[] ruleNames;
    protected SimpleFact sFact;

    protected boolean isFromAntiNetwork;

    protected ConditionEventDetail conditionEventDetail;
    protected String eventMessage;

    public BvConditionEvent(String projectName, String rulesetName, String[] ruleNames, SimpleFact sFact) {
        super(projectName, rulesetName);
        this.ruleNames = ruleNames;
        this.sFact = sFact;
        this.isFromAntiNetwork = false;
    }

    public BvConditionEvent(String projectName, String rulesetName, String[] ruleNames, SimpleFact sFact, boolean isFromAnti) {
        this(projectName, rulesetName, ruleNames, sFact);
        this.isFromAntiNetwork = isFromAnti;
    }

    public ConditionEventDetail getConditionEventDetail() {
        return (conditionEventDetail);
    }

    public String getConditionEventMessage() {
        return (eventMessage);
    }

    /**
     * Returns the very array passed to the constructor, so changes made to it by any holder show
     * up in the event.
     */
    public String[] getNameOfRulesUsingThisCondition() {
        return (this.ruleNames);
    }

    public SimpleFact getSimpleFact() {
        return (this.sFact);
    }

    public boolean isFromAntiNetwork() {
        return (this.isFromAntiNetwork);
    }

    public void reset() {

        /* Nothign for present */

    }

    public void setConditionEventDetail(ConditionEventDetail detail) {
        this.eventMessage = null;
        this.conditionEventDetail = detail;

    }

    public void setConditionEventMessage(String message) {
        this.conditionEventDetail = null;
        this.eventMessage = message;
    }

    /**
     * Throws NullPointerException if the event was built with a null fact.
     */
    public String toString() {
        return (sFact.toString());
    }
}
