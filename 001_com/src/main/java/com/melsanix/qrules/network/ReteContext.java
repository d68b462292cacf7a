/*
 * Holds the state of one run for a project and ruleset: the asserted facts and globals, the event
 * dispatchers, and the condition evaluator, activation factory and decision table engine currently
 * in use. Each of those three has a plain version plus variants built around one shared
 * DispatchingEventsCollector, and adjustListeners chooses among them from a DefaultEventDetails.
 * Callers send condition checks through evaluateSimpleFact and fetch the chosen factory and engine
 * through the getters. The collector forwards each event it receives to whichever dispatcher the
 * context holds at that moment, and reset clears the run's data but keeps the current choices.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.AbstractEventsCollector;
import com.melsanix.qrules.network.event.ActionEvent;
import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.network.event.DecisionTableEvents;
import com.melsanix.qrules.network.event.MutexEvent;
import com.melsanix.qrules.network.event.RuleEvent;
import com.melsanix.qrules.network.event.dispatcher.ActionEventDispatcher;
import com.melsanix.qrules.network.event.dispatcher.ConditionEventDispatcher;
import com.melsanix.qrules.network.event.dispatcher.RuleEventDispatcher;
import com.melsanix.qrules.rom.SimpleFact;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ReteContext {
	/**
	 * Asserted fact objects in insertion order; resolveFact scans them from front to back.
	 */
	private Vector facts;
	private Vector globals;
	private String projectName;
	private String rulesetName;
	private ActionEventDispatcher actionEventDispatcher;
	private ConditionEventDispatcher conditionEventDispatcher;
	private RuleEventDispatcher ruleEventDispatcher;
	private RuleEvent ruleEventInstance;
	private ActionEvent actionEventInstance;
	/**
	 * Evaluator used by every evaluateSimpleFact overload; it always points at one of the three
	 * evaluators built in the constructor.
	 */
	private ConditionEvaluator simpleFactEvaluator;
	private ConditionEvaluator plainSimpleFactEvaluator;
	private ConditionEventNode conditionEventEvaluator;
	private TracingConditionNode stringSimpleFactEvaluator;
	private ReteExpressionEvaluator evaluationContext;
	/**
	 * Factory returned by getActivationFactory; adjustListeners, clearDispatcher and
	 * setInitialActivationFactory reassign it.
	 */
	private ActivationFactory activationFactory;
	private ActivationFactory defaultActivationFactory;
	private ActivationFactory activationFactoryWithEventDetails;
	private ActivationFactory activationFactoryWithStringMessage;
	/**
	 * Engine returned by getDecisionTableEngine, switched among the three engines below by
	 * adjustListeners.
	 */
	private DecisionTableEngine decisionTableEngine;
	private DecisionTableEngine defaultDecisionTableEngine;
	private DecisionTableEngineWithEventDetails decisionTableEngineWithEventDetails;
	private DecisionTableEngineWithStringMessage decisionTableEngineWithStringMessage;

	public ReteContext(String project, String ruleset) {
		projectName = project;
		rulesetName = ruleset;
		facts = new Vector();
		globals = new Vector();
		actionEventDispatcher = new ActionEventDispatcher();
		conditionEventDispatcher = new ConditionEventDispatcher();
		ruleEventDispatcher = new RuleEventDispatcher();
		// One collector is handed to every event-producing evaluator, factory and engine, so all
		// of them report into this context's dispatchers.
		DispatchingEventsCollector eventsCollector = new DispatchingEventsCollector();
		plainSimpleFactEvaluator = new ConditionEvaluator();
		plainSimpleFactEvaluator.setContext(this);
		conditionEventEvaluator = new ConditionEventNode(eventsCollector);
		conditionEventEvaluator.setContext(this);
		stringSimpleFactEvaluator = new TracingConditionNode(eventsCollector);
		stringSimpleFactEvaluator.setContext(this);
		// by default we use the plain simple fact evaluator.
		simpleFactEvaluator = plainSimpleFactEvaluator;
		evaluationContext = new ReteExpressionEvaluator();
		// we set-up the different kind of activation factories
		defaultActivationFactory = new DefaultActivationFactory();
		// By default, we use the default activation factory.
		activationFactory = defaultActivationFactory;
		activationFactoryWithEventDetails = new DefaultActivationFactoryWithEventDetails(
				eventsCollector);
		activationFactoryWithStringMessage = new DefaultActivationFactoryWithStringMessage(
				eventsCollector);
		// we set-up the decision table engine.
		defaultDecisionTableEngine = new DecisionTableEngine(project, ruleset);
		decisionTableEngine = defaultDecisionTableEngine;
		decisionTableEngineWithEventDetails = new DecisionTableEngineWithEventDetails(
				project, ruleset, eventsCollector);
		decisionTableEngineWithStringMessage = new DecisionTableEngineWithStringMessage(
				project, ruleset, eventsCollector);
	}

	/**
	 * Duplicates are kept, so the same object added twice appears twice.
	 */
	public void addFact(Object fact) {
		facts.add(fact);
	}

	public void addGlobal(Object glob) {
		globals.add(glob);
	}

	/**
	 * Chooses the condition evaluator, activation factory and decision table engine from the
	 * collection flags, and a null argument restores all three plain versions. The string
	 * evaluator is picked only when a collected kind also has its own as-string flag set. For
	 * example, satisfied on with as-string off and failed off selects conditionEventEvaluator.
	 * Satisfied on with as-string off but failed on with as-string on selects
	 * stringSimpleFactEvaluator.
	 */
	public void adjustListeners(DefaultEventDetails dEDetails) {
		if (dEDetails != null) {
			if ((dEDetails.isCollectSatisfiedConditionEvent() && dEDetails
					.isCollectSatisfiedConditionEventsAsString())
					|| (dEDetails.isCollectFailedConditionEvent() && dEDetails
							.isCollectFailedConditionEventsAsString())) {
				simpleFactEvaluator = stringSimpleFactEvaluator;
			} else if ((dEDetails.isCollectSatisfiedConditionEvent() || dEDetails
					.isCollectFailedConditionEvent())) {
				simpleFactEvaluator = conditionEventEvaluator;
			} else {
				simpleFactEvaluator = plainSimpleFactEvaluator;
			}
			// we adjust the activation factory
			if (dEDetails.isCollectEvaluateActionEvents()
					&& dEDetails.isCollectEvaluateActionEventsAsString()) {
				activationFactory = activationFactoryWithStringMessage;
			} else if (dEDetails.isCollectEvaluateActionEvents()) {
				activationFactory = activationFactoryWithEventDetails;
			} else {
				activationFactory = defaultActivationFactory;
			}
			// we adjust the decision table engine
			if (dEDetails.isCollectDecisionTableEvents()
					&& dEDetails.isCollectDecisionTableEventsAsString()) {
				decisionTableEngine = decisionTableEngineWithStringMessage;
			} else if (dEDetails.isCollectDecisionTableEvents()) {
				// Only the event-details engine receives the business-object flag, and the setting
				// stays on that engine until it is set here again.
				decisionTableEngineWithEventDetails
						.setCollectBusObjInEvents(dEDetails
								.isCollectBusinessObjectsInEvents());
				decisionTableEngine = decisionTableEngineWithEventDetails;
			} else {
				decisionTableEngine = defaultDecisionTableEngine;
			}
		} else {
			simpleFactEvaluator = plainSimpleFactEvaluator;
			activationFactory = defaultActivationFactory;
			decisionTableEngine = defaultDecisionTableEngine;
		}
	}

	/**
	 * Empties all three dispatchers and falls back to the default activation factory, but leaves
	 * the chosen condition evaluator and decision table engine in place.
	 */
	public void clearDispatcher() {
		actionEventDispatcher.clear();
		conditionEventDispatcher.clear();
		ruleEventDispatcher.clear();
		activationFactory = defaultActivationFactory;
	}

	/**
	 * The three overloads differ only in which evaluator method they call, and each uses the
	 * evaluator chosen by adjustListeners.
	 */
	public boolean evaluateSimpleFact(ConditionEvent cE, ReteToken token)
			throws Exception {
		return simpleFactEvaluator.evaluateCondition(cE, token);
	}

	public boolean evaluateSimpleFact(ConditionEvent cE, ReteToken token,
			boolean fullyChecked) throws Exception {
		return simpleFactEvaluator
				.evaluateConditionChecked(cE, token, fullyChecked);
	}

	public boolean evaluateSimpleFact(SimpleFact simpleFact, ReteToken token,
			boolean shouldCheck) throws Exception {
		return simpleFactEvaluator.evaluateSimpleChecked(simpleFact, token,
				shouldCheck);
	}

	public ActionEventDispatcher getActionEventDispatcher() {
		return actionEventDispatcher;
	}

	/**
	 * Returns the stored event when one is set, otherwise a fresh ActionEvent for this project and
	 * ruleset on every call.
	 */
	public ActionEvent getActionEventInstance() {
		return (actionEventInstance != null) ? actionEventInstance
				: new ActionEvent(projectName, rulesetName);
	}

	public ActivationFactory getActivationFactory() {
		return activationFactory;
	}

	public ConditionEventDispatcher getConditionEventDispatcher() {
		return conditionEventDispatcher;
	}

	/**
	 * @return the decisionTableEngine
	 */
	public DecisionTableEngine getDecisionTableEngine() {
		return decisionTableEngine;
	}

	/**
	 * Returns the live Vector, so changes made through the list alter this context's facts.
	 */
	public List getFacts() {
		return facts;
	}

	public List getGlobals() {
		return globals;
	}

	public String getProjectName() {
		return projectName;
	}

	public RuleEvent getRuleEventInstance() {
		return (ruleEventInstance != null) ? ruleEventInstance
				: new RuleEvent(projectName, rulesetName);
	}

	public String getRulesetName() {
		return rulesetName;
	}

	/**
	 * Uses the two-argument evaluateCondition, so fullyChecked has no effect on the result.
	 */
	public boolean reEvaluateSimpleFact(ConditionEvent cE, ReteToken token,
			boolean fullyChecked) throws Exception {
		return simpleFactEvaluator.evaluateCondition(cE, token);
	}

	/**
	 * Clears the run's facts, globals and cached event instances; the dispatchers and the chosen
	 * evaluator, factory and engine are kept.
	 */
	public void reset() {
		facts.clear();
		globals.clear();
		ruleEventInstance = null;
		actionEventInstance = null;
	}

	/**
	 * Returns the first fact whose runtime class name equals factType exactly, so subclasses and
	 * interfaces do not match, and returns null when none match. A null factType throws
	 * NullPointerException as soon as one fact is present.
	 */
	public Object resolveFact(String factType) {
		Enumeration e = facts.elements();
		Object fact;
		for (; e.hasMoreElements();) {
			fact = e.nextElement();
			if (factType.equals(fact.getClass().getName())) {
				return fact;
			}
		}
		return null;
	}

	/**
	 * The collector reads the dispatcher fields at each event, so a dispatcher set here also
	 * receives events from evaluators and factories built earlier.
	 */
	public void setActionEventDispatcher(ActionEventDispatcher actionEventDispatcher){
		this.actionEventDispatcher = actionEventDispatcher;
	}

	public void setConditionEventDispatcher(ConditionEventDispatcher conditionEventDispatcher){
		this.conditionEventDispatcher = conditionEventDispatcher;		
	}

	/**
	 * Replaces the default factory as well as the current one, so later fallbacks in
	 * adjustListeners and clearDispatcher return to this factory.
	 */
	public void setInitialActivationFactory(ActivationFactory actFactory) {
		defaultActivationFactory = actFactory;
		activationFactory = defaultActivationFactory;
	}

	public void setRuleEventDispatcher(RuleEventDispatcher ruleEventDispatcher){
		this.ruleEventDispatcher = ruleEventDispatcher;		
	}

	/**
	 * Forwards each callback to the matching dispatcher of the enclosing context; decision table
	 * events go to the action dispatcher and mutex suppressions go to the rule dispatcher.
	 */
	public class DispatchingEventsCollector extends AbstractEventsCollector {

		public void afterFiringAction(ActionEvent actionEvent) {
			actionEventDispatcher.afterFiringAction(actionEvent);
		}

		public void afterFiringRule(RuleEvent ruleEvent) {
			ruleEventDispatcher.afterFiringRule(ruleEvent);
		}

		public void beforeFiringAction(ActionEvent actionEvent) {
			actionEventDispatcher.beforeFiringAction(actionEvent);
		}

		public void beforeFiringRule(RuleEvent ruleEvent) {
			ruleEventDispatcher.beforeFiringRule(ruleEvent);
		}

		public void conditionNotSatisfied(ConditionEvent conditionEvent) {
			conditionEventDispatcher.conditionNotSatisfied(conditionEvent);
		}

		public void conditionSatisfied(ConditionEvent conditionEvent) {
			conditionEventDispatcher.conditionSatisfied(conditionEvent);
		}

		public void decisionTableEvaluated(
				DecisionTableEvents decisionTableEvents) {
			actionEventDispatcher.decisionTableEvaluated(decisionTableEvents);
		}
		
		public void ruleSuppresedByMutex(MutexEvent event) {
			ruleEventDispatcher.ruleSuppresedByMutex(event);
		}
	}
}
