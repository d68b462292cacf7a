/*
 * Contract for evaluating a parse-tree node to a Value, throwing when the data needed for
 * evaluation is absent.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;

public interface NodeEvaluator {
  public Value evaluate(PTNode node) throws EvaluationException,
      InsufficientDataForEvaluationException;
}
