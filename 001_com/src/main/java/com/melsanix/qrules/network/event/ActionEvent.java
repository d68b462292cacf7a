/*
 * Describes one action fired by a rule: the rule name, the action object and its token, with an
 * optional detail object or message. getActionType maps the action object to an int code. The
 * reset and setter methods let one event object be reused across firings.
 */
package com.melsanix.qrules.network.event;

import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.network.ReteToken;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.XmlAction;

public class ActionEvent extends AbstractEngineEvent {
	/**
	 * Type codes; EVALUATE_DT is what getActionType returns for a RefAction.
	 */
	public static final int EVALUATE = 1;
	public static final int ASSERT   = 2;
	public static final int REVALUATE = 3;
	public static final int RETRACT = 4;
	public static final int ASSIGN  = 5;
	public static final int EVALUATE_DT = 1001;

	
	protected String ruleName;
	/**
	 * Held as Object because getActionType accepts an Action, an XmlAction or a RefAction.
	 */
	protected Object action;
	protected ReteToken token;
	protected ActionEventDetail actionEventDetail;
	protected String eventMessage;

	public ActionEvent(String projectName,String rulesetName) {
		super(projectName, rulesetName);
	}
	
	public ActionEvent(String projectName,String rulesetName,String ruleName,Object action) {
		this(projectName,rulesetName);
		this.ruleName = ruleName;
		this.action = action;
	}
      
	public Object getAction() {
		return action;
	}
	

	public ActionEventDetail getActionEventDetail() {
		return actionEventDetail;
	}

	public String getActionEventMessage() {
		return eventMessage;
	}

	
	/**
	 * Throws IllegalStateException when no action has been set.
	 */
	public String getActionString() {
		if(action != null) {
			return action.toString();
		}else {
			throw new IllegalStateException("No knowlage of  generating action. action object is null");
		}
	}
	
	/**
	 * Checks null first, then Action and XmlAction, which report their own getType, then
	 * RefAction, which yields EVALUATE_DT (1001). Any other class throws IllegalStateException.
	 */
	public int getActionType() {
		if(action == null) { 
			throw new IllegalStateException("No knowlage of  generating action. action object is null");
		}
		if (action instanceof Action) {
			Action act = (Action) action;
			return act.getType();
		}else if (action instanceof XmlAction) {
			XmlAction act = (XmlAction) action;
			return act.getType();
		}else if(action instanceof RefAction) {
			return EVALUATE_DT;
		}
		throw new IllegalStateException("Unknown type of action");
	}
	

	public String getRuleName() {
		return ruleName;
	}

	public ReteToken getToken() {
		return token;
	}
	
	/**
	 * Reuses this event for another firing; actionEventDetail and eventMessage keep their earlier
	 * values.
	 */
	public void reset(String ruleName,Object action,ReteToken token) {
		this.ruleName = ruleName;
		this.action = action;
		this.token = token;
	}
	
	public void setActionEventDetail(ActionEventDetail actionEventDetail) {
		this.actionEventDetail = actionEventDetail;
	}

	/**
	 * Clears the detail and the token as well, so afterwards the message is the only description
	 * the event holds.
	 */
	public void setActionEventMessage(String message) {
		this.actionEventDetail = null;
		this.token = null;
		this.eventMessage  = message;
	}

	
	/**
	 * Delegates to getActionString, so printing an event with no action throws
	 * IllegalStateException.
	 */
	public String toString() {
		return getActionString();
	}
}
