/*
 * Wraps an already-built parse-tree node as a rule action and evaluates it in the context's
 * working memory each time the action runs.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;

/**
 * Rule action that evaluates an expression for its side effects; the result is ignored.
 */
public class PTNodeTask extends RuleAction
  {
  private PTNode actionNode;

  public PTNodeTask(String ruleName,
                    RuleEvaluationContext context,
                    PTNode actionNode)
    {
    super(ruleName, context);
    // Rejecting null here means evaluate never has to check the node.
    if (actionNode==null)
      {
      throw new IllegalArgumentException("actionPTNode cannot be null");
      }
    this.actionNode=actionNode;
    }

  public void evaluate()
        throws RuleException, InsufficientDataForEvaluationException
    {
    try
      {
      context.getWorkingMemory().evaluate(actionNode);
      }
    catch (EvaluationException ex)
      {
      // Only EvaluationException is wrapped; InsufficientDataForEvaluationException passes through
      // unchanged.
      throw new RuleException(ex);
      }
    }
  }
