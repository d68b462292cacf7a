/*
 * Evaluates one decision table while recording what happened in it. The constructor routes both
 * the condition evaluator and the activation handler through one forwarding collector, whose
 * callbacks append condition and action details to the current events record. evaluate() starts a
 * fresh record before delegating to the parent, and evaluateDecisionTable fills in the rule name,
 * runs the actions through a working copy of the activation, copies the result back and hands the
 * finished record to the outer collector.
 */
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
 * An object that evaluates a decision table and collects the details of the satisfied
 * conditions and of the fired actions.
 */
public class DecisionTableNode extends DecisionTableEvaluator2 {
  /**
   * Whether the business objects involved are collected in the details.
   */
  private boolean verbose;
  /**
   * Working copy of the activation that fires actions while reporting to the forwarder; its state
   * is copied in before each run and copied back out after it.
   */
  private EventingActivation activationHandler;
  /**
   * One BvDecisionTableEvents is created for each decision table evaluation.
   */
  private BvDecisionTableEvents decisionTableEvents;
  private ForwardingEventsCollector eventsForwarder;
  private BvEventsCollector eventsCollector;

  /**
   * An event collector to be passed to the network
   */
  public class ForwardingEventsCollector extends BvAbstractEventsCollector {
    /**
     * Needs evaluate() to have created the events record first; after evaluateDecisionTable resets
     * the field, a callback would meet a null record.
     */
    public void afterFiringAction(BvActionEvent event) {
      decisionTableEvents.addActionEvent(
          BvDefaultEventDetails.getActionEventDetail(event, verbose, evalContext));
    }

    public void conditionSatisfied(BvConditionEvent event) {
      decisionTableEvents.addSatisfiedConditionEvent(
          BvDefaultEventDetails.getConditionEventDetail(event, verbose, evalContext));
    }
  }

  public DecisionTableNode(ReteContext reteContext, DecisionTable table, BvEventsCollector eventsCollector) {
    super(reteContext, table);
    eventsForwarder = new ForwardingEventsCollector();
    super.setConditionEvaluator(new EventConditionEvaluator(reteContext, eventsForwarder));
    activationHandler = new EventingActivation(reteContext, eventsForwarder);
    this.eventsCollector = eventsCollector;
  }

  public void evaluate() throws EvaluationException, RuleException,
      InsufficientDataForEvaluationException {
    Ruleset rs = evalContext.getRuleset();
    decisionTableEvents = new BvDecisionTableEvents(rs.getProjectName(), rs.getName(), decisionTable.getName());
    super.evaluate();
  }

  public void evaluateDecisionTable(DecisionTable dt, BvActivation activation) throws RuleException, EvaluationException,
      InsufficientDataForEvaluationException {
    decisionTableEvents.setRuleName(activation.getRule().getName());
    // Copying in and back out lets the caller's activation see whatever the actions changed, while
    // their events still go through the forwarder.
    activationHandler.copyFrom(activation);
    super.executeActions(activationHandler);
    activationHandler.copyTo(activation);

    eventsCollector.decisionTableEvaluated(decisionTableEvents);
    // Dropping the record once it is handed on keeps the next evaluation from adding to it.
    decisionTableEvents = null;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }
}
