/*
 * Extends the base condition evaluation so that each evaluated condition event is also reported to
 * an events collector, tagged with its fact text, and the parent's result is returned unchanged.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.network1.event1.BvEventsCollector;

/**
 * Condition evaluator that reports each evaluated condition to the collector, with the text of
 * the condition as the event message.
 */
public class ConditionTrace extends ConditionEvaluator
{
	private BvEventsCollector eventsCollector;

	public ConditionTrace(RuleEvaluationContext context, BvEventsCollector eCollector)
	{
		super(context);
		eventsCollector = eCollector;
	}

	public boolean evaluate(BvConditionEvent ce, PTNode ptNode, boolean checkAllFacts)
			throws RuleException, EvaluationException, InsufficientDataForEvaluationException
	{
		// Exceptions from the parent propagate at once, so no message is set and no event is
		// reported for that condition.
		boolean wasSatisfied = super.evaluate(ce, ptNode, checkAllFacts);
		// Set before reporting, so the message is already on the event when the collector receives
		// it.
		ce.setConditionEventMessage(ce.getSimpleFact().toString());
		if (wasSatisfied) {
			eventsCollector.conditionSatisfied(ce);
		} else {
			eventsCollector.conditionNotSatisfied(ce);
		}
		return wasSatisfied;
	}
}
