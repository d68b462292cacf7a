/*
 * Evaluates a ConditionEvent through the inherited ConditionEvaluator logic and reports the result
 * to an EventsCollector. Each evaluation also fills a DefaultConditionEventDetail. The two
 * condition methods open a fresh detail before calling super and close it afterwards. While it is
 * open, the evaluateExpression and evaluateComparison overrides pop the value left on
 * expressionEvaluator and record it as the left side, or as the comparator and right side. Outside
 * those calls the detail is null and nothing is recorded.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.networkcommon.DefaultConditionEventDetail;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.util.Value;

/**
 * Evaluates ConditionEvent objects and reports the evaluation results, with
 * their details, to an EventsCollector.
 * 
 */
public class ConditionEventNode extends ConditionEvaluator {
	/**
	 * Registered as the parent's evaluator in the constructor, so the values it leaves are the
	 * ones popped and cast to ExpressionDetail in the overrides.
	 */
	private ExpressionDetailEvaluator expressionEvaluator = new ExpressionDetailEvaluator();
	private DefaultConditionEventDetail conditionEventDetail;
	private EventsCollector eventsCollector;

	public ConditionEventNode(EventsCollector eCollector) {
		super();
		super.setEvaluator(expressionEvaluator);
		this.eventsCollector = eCollector;
	}

	public Value evaluateExpression(Expression exp, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
		Value val = super.evaluateExpression(exp, t, checkAllFacts);
		// Popped even when no detail is open, so the value is consumed either way.
		ExpressionDetail lhs = (ExpressionDetail)expressionEvaluator.popValue();
		if (conditionEventDetail != null) {
			conditionEventDetail.setLHS(lhs);
		}
		return val;
	}

	public Value evaluateComparison(String comparator, Expression exp, ReteToken t, boolean checkAllFacts) throws InsufficientDataForEvaluationException, Exception {
		Value val = super.evaluateComparison(comparator, exp, t, checkAllFacts);
		ExpressionDetail rhs = (ExpressionDetail)expressionEvaluator.popValue();

		if (conditionEventDetail != null) {
			conditionEventDetail.setComparator(comparator);
			conditionEventDetail.setRHS(rhs);
		}
		return val;
	}

	public boolean evaluateConditionChecked(ConditionEvent ce, ReteToken t, boolean checkAllFacts) throws Exception {
		// A new detail for each call, built from the event's project, ruleset and rule names, so
		// details never carry over between conditions.
		this.conditionEventDetail = EventDetailsFactory.createConditionEventDetail(ce.getProjectName(), ce
				.getRulesetName(), ce.getNameOfRulesUsingThisCondition());

		boolean wasSatisfied = super.evaluateConditionChecked(ce, t, checkAllFacts);
		conditionEventDetail.setWasSatisfied(wasSatisfied);

		// The detail and token are attached before the collector is notified so listeners can read
		// them; reset(null) afterwards drops the token reference.
		ce.setConditionEventDetail(conditionEventDetail);
		ce.reset(t);
		if (wasSatisfied) {
			this.eventsCollector.conditionSatisfied(ce);
		} else {
			this.eventsCollector.conditionNotSatisfied(ce);
		}
		ce.reset(null);
		// free resources
		this.conditionEventDetail = null;
		return wasSatisfied;
	}
	
	/**
	 * Reports only changes of outcome: satisfied only if previousOutCome was false, not satisfied
	 * only if it was true. For example, true then true sends no event but still returns true.
	 */
	public boolean evaluateConditionWithOutcome(ConditionEvent ce, ReteToken t, boolean previousOutCome) throws Exception {
		this.conditionEventDetail = EventDetailsFactory.createConditionEventDetail(ce.getProjectName(), ce
				.getRulesetName(), ce.getNameOfRulesUsingThisCondition());

		boolean wasSatisfied = super.evaluateConditionWithOutcome(ce, t, previousOutCome);
		conditionEventDetail.setWasSatisfied(wasSatisfied);

		ce.setConditionEventDetail(conditionEventDetail);
		ce.reset(t);
		if (wasSatisfied) {
			if (previousOutCome == false) {
				this.eventsCollector.conditionSatisfied(ce);
			} 
		} else {
			if (previousOutCome == true) {
				this.eventsCollector.conditionNotSatisfied(ce);
			} 
		}
		ce.reset(null);
		// free resources
		this.conditionEventDetail = null;
		return wasSatisfied;
	}
}
