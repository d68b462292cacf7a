/*
 * Supplies empty bodies for all eight callbacks of the rule, condition and action listener
 * interfaces, so a collector subclass overrides only the events it records.
 */
package com.melsanix.qrules.network.event;

public abstract class AbstractEventsCollector implements EventsCollector {
	public void afterFiringAction(ActionEvent event) {}
	public void afterFiringRule(RuleEvent event) {}
	public void beforeFiringAction(ActionEvent event) {}
	public void beforeFiringRule(RuleEvent event) {}
	public void conditionNotSatisfied(ConditionEvent event) {}
	public void conditionSatisfied(ConditionEvent event) {}
	public void decisionTableEvaluated(DecisionTableEvents dtEvents) {}
	public void ruleSuppresedByMutex(MutexEvent event) {}
}
