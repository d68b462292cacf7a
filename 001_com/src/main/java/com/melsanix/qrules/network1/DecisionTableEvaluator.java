package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvAbstractEventsCollector;
import com.melsanix.qrules.network1.event1.BvActionEvent;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.network1.event1.BvDecisionTableEvents;
import com.melsanix.qrules.network1.event1.BvEventsCollector;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Ruleset;

/**
 * An object that evaluates a decision table.
 */

public class DecisionTableEvaluator extends DecisionTableEvaluator2 {
  /**
   * Indicates whether events are enabled.
   */
  private boolean enabled;
  /**
   * The object that handles the activation and records the actions.
   */
  private RuleActivation activationHandler;
  /**
   * The object that contains rule events thrown by the infrastructure. One
   * BvDecisionTableEvents is created for each decision table evaluation.
   */
  private BvDecisionTableEvents decisionTableEvents;
  /**
   * The object that adds events gathered during their evaluation to the
   * rule events.
   */
  private ForwardingEventsCollector eventsForwarder;

  /**
   * Receives one BvDecisionTableEvents per evaluation, after its actions have run.
   */
  private BvEventsCollector eventsCollector;
  /**
   * An event collector to be passed to the network
   */
  public class ForwardingEventsCollector extends BvAbstractEventsCollector {
    public void afterFiringAction(BvActionEvent event) {
      decisionTableEvents.addActionEventMessage(event.getActionEventMessage());
    }
    
    public void conditionSatisfied(BvConditionEvent event) {
      decisionTableEvents.addSatisfiedConditionEventMessage(event.getConditionEventMessage());
    }
  }
  
  /**
   * Constructor.
   * Defines a new decision table evaluator.
   */
  public DecisionTableEvaluator(ReteContext reteContext, DecisionTable table, BvEventsCollector eventsCollector) {
    // The root condition evaluator and the activation handler share one forwarder, so condition
    // and action messages land in the same per-table events object.
    super(reteContext, table);
    eventsForwarder = new ForwardingEventsCollector();
    rootNode = new ConditionTrace(reteContext, eventsForwarder);
    super.setConditionEvaluator(rootNode);
    activationHandler = new RuleActivation(reteContext, eventsForwarder);
    this.eventsCollector = eventsCollector;
  }

  /**
   * Evaluates the decision table.
   */
  public void evaluate() throws EvaluationException, RuleException,
      InsufficientDataForEvaluationException {
    String dtName = decisionTable.getName();

    Ruleset rs = evalContext.getRuleset();
    // A fresh events object is created before evaluation starts, because evaluateDecisionTable
    // hands it on and then clears it.
    decisionTableEvents = new BvDecisionTableEvents(rs.getProjectName(), rs.getName(), dtName);
    
    super.evaluate();
  }
  
  public void evaluateDecisionTable(DecisionTable dt, BvActivation activation) throws RuleException, EvaluationException,
      InsufficientDataForEvaluationException {
    // The handler takes over the activation's tokens, rule and action kinds, runs the actions,
    // then copies the action kinds back so the caller sees the outcome.
    activationHandler.copyFrom(activation);
    super.executeActions(activationHandler);
    activationHandler.copyTo(activation);
    
    eventsCollector.decisionTableEvaluated(decisionTableEvents);
    // Cleared after delivery so a later evaluation cannot add to an already reported events
    // object.
    decisionTableEvents = null;  
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  /**
   *  The ConditionEvaluator that runs conditions in the rule.
   */
  private ConditionTrace rootNode;
}
