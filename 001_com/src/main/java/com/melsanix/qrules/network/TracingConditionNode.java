/*
 * Evaluates conditions as ConditionEvaluator does, but installs an ExpressionStringifier as the
 * evaluator, so each evaluated expression also leaves its text on the stringifier's stack. The
 * expression and comparison overrides pop that text after their super call and append it to a
 * message buffer. Each condition method clears the buffer first, so the pieces appended during its
 * super call form that condition's message. The method then attaches the message to the event and
 * reports the outcome to the events collector.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.util.Value;

/**
 * Condition node which collects tracing information
 */

public class TracingConditionNode extends ConditionEvaluator
{
  private ExpressionStringifier expressionFormatter = new ExpressionStringifier();
  private EventsCollector              eventsCollector;
  private StringBuffer           messageBuffer;
  
  /**
   * Creates the evaluator and tells it where to report condition events.
   */

  public TracingConditionNode(EventsCollector eCollector) {
    // The stringifier becomes the evaluator, so each evaluation also renders text onto its stack.
    super.setEvaluator(expressionFormatter);
    eventsCollector = eCollector;
    messageBuffer = new StringBuffer(128);
  }
  
  public Value evaluateExpression(Expression             exp,
				  ReteToken        tok,
				  boolean checkAllFacts)
    throws InsufficientDataForEvaluationException, Exception {

    Value val = super.evaluateExpression(exp, tok, checkAllFacts);
    // Popping the rendered text keeps each evaluation from leaving an entry behind on the
    // stringifier's stack.
    String lhs = (String)expressionFormatter.popValue();
    messageBuffer.append(lhs);
    return val;
  }

  public Value evaluateComparison(String          comparator,
				  Expression             exp,
				  ReteToken        tok,
				  boolean checkAllFacts)
    throws InsufficientDataForEvaluationException, Exception {

    Value val = super.evaluateComparison(comparator, exp, tok, checkAllFacts);
    String rhs = (String)expressionFormatter.popValue();
    // Left side "age[30]", comparator ">" and right side "18" build "age[30] > 18".
    messageBuffer.append(" ");
    messageBuffer.append(comparator);
    messageBuffer.append(" ");
    messageBuffer.append(rhs);
    return val;
  }

  public boolean evaluateConditionChecked(ConditionEvent ce,
					  ReteToken t, 
					  boolean checkAllFacts)
    throws Exception {

    messageBuffer.setLength(0);
    boolean wasSatisfied = super.evaluateConditionChecked(ce, t, checkAllFacts);
    ce.setConditionEventMessage(messageBuffer.toString());
    // Every outcome is reported, whether or not it changed.
    if (wasSatisfied) {
      eventsCollector.conditionSatisfied(ce);
    }
    else {
      eventsCollector.conditionNotSatisfied(ce);
    }
    return wasSatisfied;
  }

  public boolean evaluateConditionWithOutcome(ConditionEvent ce,
					      ReteToken t, 
					      boolean previousOutCome)
    throws Exception {

    messageBuffer.setLength(0);
    boolean wasSatisfied = super.evaluateConditionWithOutcome(ce, t, previousOutCome);
    ce.setConditionEventMessage(messageBuffer.toString());
    // Only changes are reported: true after a false previous outcome means satisfied, and false
    // after true means not satisfied. An unchanged outcome sends no event, though the message is
    // still set on the event.
    if (wasSatisfied) {
      if (!previousOutCome) {
	eventsCollector.conditionSatisfied(ce);
      }
    }
    else {
      if (previousOutCome) {
	eventsCollector.conditionNotSatisfied(ce);
      }
    }
    return wasSatisfied;
  }

}
