/*
 * Flow task that retracts the fact the context resolves for the action's type name, and does
 * nothing when no fact resolves. Rule exceptions thrown by the retraction are rewrapped as
 * TaskException.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.RetractTaskAction;

public class RetractTypeTask extends AbstractTask
  {
  private String typeName;

  public RetractTypeTask(IFlowEvaluationContext context,
                         RetractTaskAction action)
    {
    super(context, action);
    typeName=action.getTypeName();
    }

  protected void doExecute()
        throws TaskException
    {
    BvReteFact fact = context.resolveFact(typeName);
    if (fact!=null) {
        try
        {
      context.retractFact(fact);
      }
      catch (ReteRuleException ex)
      {
      throw new TaskException(ex);
      }
      catch (RuleException ex)
      {
      throw new TaskException(ex);
      }
     }
    }
  }
