/*
 * Rule action that retracts the fact the rule context resolves for one class name. It does nothing
 * when no fact resolves.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;

public class RetractByClassAction extends RuleAction
  {
  private String className;

  public RetractByClassAction(String ruleName,
                              RuleEvaluationContext context,
                              String className)
    {
    super(ruleName, context);
    if (className==null)
      {
      throw new IllegalArgumentException("className cannot be null");
      }
    // The name is interned once here, so each evaluation passes the same string instance to
    // resolveFact.
    this.className=className.intern();
    }

public void evaluate()
        throws RuleException, InsufficientDataForEvaluationException
  {
  BvReteFact fact = context.resolveFact(className);
  if (fact!=null) {
  	context.retractFact(fact);
  }
  }

  }
