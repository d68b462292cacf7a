/*
 * Evaluates a decision table like its parent while collecting plain text messages for each
 * satisfied condition and fired action, and reports them per table to an outside collector.
 * Condition messages come from a tracing condition node and action messages from a private
 * activation. Both go into the events object created in evaluateDecisionTable, which fireActions
 * reports and then drops.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.AbstractEventsCollector;
import com.melsanix.qrules.network.event.ActionEvent;
import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.network.event.DecisionTableEvents;
import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.rom.DecisionTable;

/**
 * This decision table engine collects string messages about the satisfied
 * conditions and fired actions in the decisiontable.
 */
public class DecisionTableEngineWithStringMessage extends DecisionTableEngine {

	public class StringMessageCollector extends AbstractEventsCollector {
				
		public void afterFiringAction(ActionEvent event) {
			
	       events.addActionEventMessage( event.getActionEventMessage());
		}		
				   
		public void conditionSatisfied(ConditionEvent event) {
			
	        events.addSatisfiedConditionEventMessage( event.getConditionEventMessage());
	          	
		}					    
	}	
	
	private TracingConditionNode stringMessageConditionEvaluator;
	public DecisionTableEngineWithStringMessage(String projectName, String rulesetName, EventsCollector collector) {
		super(projectName,rulesetName);		
		// messageCollector is declared below, but as a field initializer it is already set when
		// the constructor body runs.
		stringMessageConditionEvaluator = new TracingConditionNode(messageCollector);
		super.setConditionEvaluator(stringMessageConditionEvaluator);
		// Built with a null token, rule and priority; fireActions copies the caller's firing data
		// into it each time.
		activation = new ActivationWithStringMessage(null,null,null, new ExpressionStringifier(), messageCollector);	
		this.collector= collector;
	}
	
	private StringMessageCollector messageCollector = new StringMessageCollector();
	private ActivationWithStringMessage activation;
	private  DecisionTableEvents events;
	private EventsCollector collector;


	public void evaluateDecisionTable(DecisionTable dt, ReteToken reteToken,
			String ruleName) {

		String dtName= dt.getName();
		events= new DecisionTableEvents(projectName,rulesetName, dtName);
		super.evaluateDecisionTable(dt,reteToken, ruleName);
	}

	/**
	 * Reports the collected messages even when no matching cell was found and no action fired.
	 */
	public void fireActions(DecisionTable dt, Activation activation) throws Exception {	
		
		this.activation.copyDataRequiredForFiringFrom(activation);		
		super.fireActions(dt, this.activation);
		this.activation.copyModifiedDataAfterFiringTo(activation);		
		collector.decisionTableEvaluated(events);
		
		events=null;
	}
	
	private boolean collectBusObjInEvents;
	
	public void setCollectBusObjInEvents(boolean boo){
		collectBusObjInEvents=boo;
	}
}
