/*
 * Evaluates a condition's parse tree against working memory and reads the result as a boolean. The
 * evaluator is taken from the context once, at construction. evaluate delegates to evaluateFact,
 * which calls evaluateComparator.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.util.Comparator;
import com.melsanix.qrules.util.NullValueComparitionNotSupportedException;

public class ConditionEvaluator {
	public ConditionEvaluator(RuleEvaluationContext context) {
		this.context = context;
		ptEvaluator = context.getWorkingMemory();
	}

	/**
	 * The comparator name is not used; the result is the parse tree's value.
	 */
	public Value evaluateComparator(String comparator, PTNode ptNode)
			throws RuleException, com.melsanix.qrules.network1.EvaluationException,
			InsufficientDataForEvaluationException, NullValueComparitionNotSupportedException {
		Value val = ptEvaluator.evaluate(ptNode);
		return val;
	}

	public boolean evaluateFact(SimpleFact fact, PTNode ptNode, boolean checkAllFacts)
			throws RuleException, com.melsanix.qrules.network1.EvaluationException,
			InsufficientDataForEvaluationException {
		Comparator.getComparator(fact.getComparator());
		String comparatorName = fact.getComparator();
		try {
			Value val = evaluateComparator(comparatorName, ptNode);
			// A null value makes booleanValue throw, and the generic catch below turns that into a
			// RuleException.
			return val.booleanValue();
		} catch (NullValueComparitionNotSupportedException nve) {
			//TODO what to do when comparison with null is not supported - what
			// goes here
			throw new RuleException(nve.getMessage());
		} catch (InsufficientDataForEvaluationException idfee) {
			//TODO what is the condition when element specified in the expression
			// is not found? specifically no controlparam?
			throw new RuleException(idfee.getMessage());
		} catch (Exception anye) {
			// Any other failure, including a RuleException or EvaluationException from evaluation,
			// is printed and rethrown as a new RuleException that carries only the message.
			anye.printStackTrace();
			throw new RuleException(anye.getMessage());
		}
	}

	public boolean evaluate(BvConditionEvent ce, PTNode ptNode) throws Exception {
		// Defaults checkAllFacts to false.
		return evaluate(ce, ptNode, false);
	}

	public boolean evaluate(BvConditionEvent ce, PTNode ptNode, boolean checkAllFacts)
			throws RuleException, com.melsanix.qrules.network1.EvaluationException,
			InsufficientDataForEvaluationException {

		return evaluateFact(ce.getSimpleFact(), ptNode, checkAllFacts);
	}

	/**
	 * Replaces the evaluator taken from the context in the constructor; later evaluations use the
	 * new one.
	 */
	void setPtEvaluator(NodeEvaluator ptEval) {
		ptEvaluator = ptEval;
	}

	protected RuleEvaluationContext context;
	private NodeEvaluator ptEvaluator;
}
