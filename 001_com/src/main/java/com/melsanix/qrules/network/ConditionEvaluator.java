package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.OrFact;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.util.Comparator;
import com.melsanix.qrules.util.NullValueComparitionNotSupportedException;
import com.melsanix.qrules.util.Value;

import java.util.Iterator;

/**
 * A collection of methods to assist in evaluation
 * of different parts of rules.
 *
 */
public class ConditionEvaluator {
    private ReteExpressionEvaluator evaluator = new ReteExpressionEvaluator();
    protected ReteContext context;

    /**
     * Method evaluateAnd.
     *
     * @param fact
     * @param t
     * @return boolean
     */
    public boolean evaluateAnd(AndFact fact, ReteToken t) throws Exception {
        // Stops at the first false sub-fact; an empty and-fact is true.
        for (Iterator it = fact.getFactVector().iterator(); it.hasNext(); ) {
            Fact current = (Fact) it.next();
            if (!evaluateFact(current, t))
                return false;
        }
        return true;
    }

    /**
     * Method evaluateFact.
     *
     * @param fact
     * @param t
     * @return boolean
     */
    public boolean evaluateFact(Fact fact, ReteToken t) throws Exception {
        // Type codes 0, 1 and 2 select simple, and or or facts; any other code evaluates to false.
        switch (fact.getType()) {
            case 0 : // simple fact
                return evaluateSimple((SimpleFact) fact, t);
            case 1 : // and fact
                return evaluateAnd((AndFact) fact, t);
            case 2 : // or fact
                return evaluateOr((OrFact) fact, t);
            default :
                return false;
        }
    }

    /**
     * Method evaluateExpression.
     *
     * @param exp
     * @param t
     * @return Value
     * @throws InsufficientDataForEvaluationException
     */
    public Value evaluateExpression(
            Expression exp,
            ReteToken t,
            boolean checkAllFacts)
            throws InsufficientDataForEvaluationException, Exception {
        return evaluator.evaluateSimpleOrList(exp, t, checkAllFacts);
    }

    /**
     * Method evaluateOr.
     *
     * @param fact
     * @param t
     * @return boolean
     */
    public boolean evaluateOr(OrFact fact, ReteToken t) throws Exception {
        // Stops at the first true sub-fact; an empty or-fact is false.
        for (Iterator it = fact.getFactVector().iterator(); it.hasNext(); ) {
            Fact current = (Fact) it.next();
            if (evaluateFact(current, t))
                return true;
        }
        return false;
    }

    /**
     * Method evaluateComparison.
     *
     * @param comparator
     * @param exp
     * @param t
     * @return Value
     * @throws InsufficientDataForEvaluationException
     */
    public Value evaluateComparison(
            String comparator,
            Expression exp,
            ReteToken t,
            boolean checkAllFacts)
            throws InsufficientDataForEvaluationException, Exception {
        // The set and range comparators evaluate the right side as a full expression, while every
        // other comparator goes through the simple-or-list path.
        if (comparator.equals("In")
            || comparator.equals("Not In")) {
            return evaluator.evaluateExpression(exp, t, checkAllFacts);
        } else if (
            comparator.equals("Between")
                || comparator.equals("Not Between")) {
            return evaluator.evaluateExpression(exp, t, checkAllFacts);
        } else {
            return evaluator.evaluateSimpleOrList(exp, t, checkAllFacts);
        }
    }

    /**
     * Method evaluateCondition.
     *
     * @param ce
     * @param t
     * @return boolean
     */
    public boolean evaluateCondition(ConditionEvent ce, ReteToken t)
            throws Exception {
        return evaluateConditionChecked(ce, t, false);
    }

    /**
     * Method evaluateConditionChecked.
     *
     * @param ce
     * @param t
     * @param checkAllFacts
     * @return boolean
     * @throws Exception
     */
    public boolean evaluateConditionChecked(
            ConditionEvent ce,
            ReteToken t,
            boolean checkAllFacts)
            throws Exception {
        return evaluateSimpleChecked(ce.getSimpleFact(), t, checkAllFacts);
    }

    /**
     * Method evaluateSimple.
     *
     * @param fact
     * @param t
     * @return boolean
     */
    public boolean evaluateSimple(SimpleFact fact, ReteToken t)
            throws Exception {
        return evaluateSimpleChecked(fact, t, false);
    }

    /**
     * Method evaluateSimpleChecked.
     *
     * @param fact
     * @param t
     * @return boolean
     */
    public boolean evaluateSimpleChecked(
            SimpleFact fact,
            ReteToken t,
            boolean checkAllFacts)
            throws Exception {

        // Null comparisons and insufficient data are not errors here: the hooks are called and the
        // fact counts as false. Any other exception still propagates.
        Comparator comp = Comparator.getComparator(fact.getComparator());
        String comparator = fact.getComparator();
        Value lhs, rhs;
        try {
            lhs = evaluateExpression(fact.getLValue(), t, checkAllFacts);
            rhs =
                    evaluateComparison(
                            comparator,
                            fact.getRValue(),
                            t,
                            checkAllFacts);
            return comp.call(lhs, rhs);
        } catch (NullValueComparitionNotSupportedException nve) {
            onNullComparison(nve, fact);
        } catch (InsufficientDataForEvaluationException idfee) {
            onInsufficientData(idfee, fact);
        }
        return false;
    }

    /**
     * This is called when the attempt to evaluate the fact throws
     * InsufficientDataForEvaluationException
     * @param nve the exception thrown
     * @param fact the fact being evaluated
     */
    protected void onInsufficientData(
            InsufficientDataForEvaluationException nve,
            SimpleFact fact) {
        // no-op
    }

    protected void onNullComparison(
            NullValueComparitionNotSupportedException nve,
            SimpleFact fact) {
        // do nothing
        // subclasses can log/trace or take action
    }

    /**
     * Evaluates the simple fact of the condition.
     * @param ce the evaluatable condition
     * @param t the token
     * @param previousOutCome the outcome after evaluating all previous
     *           evaluatable conditions on this Node
     * @return true if predicate evaluates to true else false
     * @throws Exception thrown when predicate cannot be evaluated
     */
    public boolean evaluateConditionWithOutcome(
            ConditionEvent ce,
            ReteToken t,
            boolean previousOutCome)
            throws Exception {
        // no special handling of previousOutCome is done.
        return evaluateSimpleChecked(ce.getSimpleFact(), t, false);
    }

    /**
     * @param expEvaluator The evaluator to set.
     */
    public void setEvaluator(ReteExpressionEvaluator expEvaluator) {
        // Rejects null so that later evaluations cannot fail on a missing evaluator.
        if (expEvaluator == null) {
            throw new IllegalArgumentException(
                    "ExpressionEvaluator cannot be set to null");
        }
        this.evaluator = expEvaluator;
    }

    /**
     * Sets the context attribute of the ConditionEvaluator object
     *
     * @param   ctxt  The new context value
     */
    public void setContext(ReteContext ctxt) {
        this.context = ctxt;
    }
}
