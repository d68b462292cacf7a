/*
 * Evaluates a decision table like its parent, but turns each satisfied condition and fired action
 * into a detail object and reports them to an outside collector as one DecisionTableEvents per
 * table. The inner collector gets callbacks from the condition node and from the private
 * activation. It writes into the events object that evaluateDecisionTable creates, so that call
 * must come before fireActions.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.network.event.AbstractEventsCollector;
import com.melsanix.qrules.network.event.ActionEvent;
import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.network.event.DecisionTableEvents;
import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.rom.DecisionTable;

/**
 * Thsi decision table engine collects the detailed informaion about the conditions and 
 * actions in the decisiontable.
 */
public class DecisionTableEngineWithEventDetails extends DecisionTableEngine {

	/**
	 * Adds detail records to the enclosing engine's current events object, with or without
	 * business objects depending on collectBusObjInEvents.
	 */
	public class EventDetailsCollector extends AbstractEventsCollector {
				
		public void afterFiringAction(ActionEvent event) {
			ActionEventDetail aed= DefaultEventDetails.getActionEventDetail(event, collectBusObjInEvents);
	       events.addActionEvent(aed);
		}		
				   
		public void conditionSatisfied(ConditionEvent event) {
			ConditionEventDetail ced= DefaultEventDetails.getConditionEventDetail(event, collectBusObjInEvents);
	        events.addSatisfiedConditionEvent(ced);
	          	
		}					    
	}	
	
	private EventDetailsCollector eventDetailsCollector = new EventDetailsCollector();
	private ConditionEventNode eventDetailsConditionEvaluator;
	private ActivationWithEventDetails activation;
	private  DecisionTableEvents events;
	private EventsCollector collector;
	
	public DecisionTableEngineWithEventDetails(String projectName, String rulesetName, EventsCollector collector) {
		super(projectName,rulesetName);		
		eventDetailsConditionEvaluator = new ConditionEventNode(eventDetailsCollector);
		super.setConditionEvaluator(eventDetailsConditionEvaluator);
		// Built with a null token, rule and priority; fireActions copies the real firing data in
		// from the caller's activation before each use.
		activation = new ActivationWithEventDetails(null,null,null, new ExpressionDetailEvaluator(), eventDetailsCollector);	
		this.collector= collector;
	}
	

	public void evaluateDecisionTable(DecisionTable dt, ReteToken reteToken,
			String ruleName) {

		String dtName= dt.getName();
		events= new DecisionTableEvents(projectName,rulesetName, dtName);
		events.setRuleName(ruleName);
		super.evaluateDecisionTable(dt,reteToken, ruleName);
	}

	/**
	 * Fires through the private activation that collects events, then copies its changes back to
	 * the caller's activation. The events are reported even when no cell matched and nothing
	 * fired, and are then dropped.
	 */
	public void fireActions(DecisionTable dt, Activation activation) throws Exception {	
		
		this.activation.copyDataRequiredForFiringFrom(activation);		
		super.fireActions(dt, this.activation);
		this.activation.copyModifiedDataAfterFiringTo(activation);		
		collector.decisionTableEvaluated(events);
		
		events=null;
	}
	
	/**
	 * Defaults to false, so business objects are left out of event details unless the setter is
	 * called.
	 */
	private boolean collectBusObjInEvents;
	
	public void setCollectBusObjInEvents(boolean boo){
		collectBusObjInEvents=boo;
	}
}
