/*
 * Describes one action fired by a rule, carrying the rule name, the action object and a structured
 * detail or a plain message. The action is held as Object because it may be an Action, XmlAction
 * or RefAction, and getActionType maps it to an int code. toString and getActionString need a
 * non-null action. reset reuses one instance for a new rule and action without touching the detail
 * or message.
 */
package com.melsanix.qrules.network1.event1;

import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.XmlAction;

public class BvActionEvent extends BvAbstractEngineEvent {

    public static final int EVALUATE = 1;
    public static final int ASSERT = 2;
    public static final int REVALUATE = 3;
    public static final int RETRACT = 4;
    public static final int ASSIGN = 5;
    /**
     * Set above 1000 so the decision table code stays apart from the codes defined above.
     */
    public static final int EVALUATE_DT = 1001; // Decision Table

    protected String ruleName;
    protected Object action;
    protected ActionEventDetail actionEventDetail;
    protected String eventMessage;

    public BvActionEvent(String projectName, String rulesetName) {
        super(projectName, rulesetName);
    }

    public BvActionEvent(String projectName, String rulesetName, String ruleName, Object theAction) {
        this(projectName, rulesetName);
        this.ruleName = ruleName;
        this.action = theAction;
    }

    public Object getAction() {
        return (this.action);
    }

    public ActionEventDetail getActionEventDetail() {
        return (actionEventDetail);
    }

    public String getActionEventMessage() {
        return (eventMessage);
    }

    public String getActionString() {
        if (action != null) {
            return (action.toString());
        }
        throw new IllegalStateException("No knowlage of  generating action. action object is null");
    }

    /**
     * Checks the action's class in order: Action and XmlAction report their own type, RefAction
     * maps to EVALUATE_DT, and null or any other class throws IllegalStateException.
     */
    public int getActionType() {
        if (action == null) {
            throw new IllegalStateException("No knowlage of  generating action. action object is null");
        } else if (action instanceof Action) {
            Action theAction = (Action) action;
            return (theAction.getType());
        } else if (action instanceof XmlAction) {
            XmlAction theAction = (XmlAction) action;
            return (theAction.getType());
        } else if (action instanceof RefAction) {
            // This greater than 1000 subtypes are for decision table related
            return EVALUATE_DT;
        } else {
            throw new IllegalStateException("Unknown type of action");
        }
    }

    public String getRuleName() {
        return this.ruleName;
    }

    public void reset(String ruleName, Object theAction) {
        this.ruleName = ruleName;
        this.action = theAction;

    }

    /**
     * Unlike the message setter, this leaves any earlier message in place.
     */
    public void setActionEventDetail(ActionEventDetail detail) {
        this.actionEventDetail = detail;

    }

    public void setActionEventMessage(String message) {
        // Setting a message drops any detail object, so getActionEventDetail returns null
        // afterwards.
        this.actionEventDetail = null;
        this.eventMessage = message;
    }

    /**
     * Throws IllegalStateException when no action has been set, because it delegates to
     * getActionString.
     */
    public String toString() {
        return (getActionString());
    }
}
