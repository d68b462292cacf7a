/*
 * Evaluates an expression each time the task runs and turns evaluation failures into
 * TaskException; the parse tree is built once, in the constructor.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.ExecuteTaskAction;
import com.melsanix.qrules.rom.SimpleExp;

/**
 * Task that evaluates an expression for its side effects; the result is ignored.
 */
public class ExecuteTaskExecutor extends AbstractTask
  {
  /**
   * Null when the action has no expression; execution then does nothing.
   */
  private PTNode expressionNode;

  public ExecuteTaskExecutor(final IFlowEvaluationContext context,
                             final ExecuteTaskAction action)
    {
    super(context, action);
    SimpleExp exp=action.getExpression();
    if (exp!=null)
      {
      expressionNode=ParseTreeBuilder.buildExpression(context, null, exp);
      }
    }

  protected void doExecute()
        throws TaskException
    {
    if (expressionNode!=null)
      {
      NodeEvaluator ptEvaluator=context.getWorkingMemory();
      try
        {
        ptEvaluator.evaluate(expressionNode);
        }
      catch (EvaluationException ex)
        {
        // Both evaluation failures are wrapped with their message and cause kept, so this method
        // only ever lets TaskException out.
        throw new TaskException(ex.getMessage(), ex);
        }
      catch (InsufficientDataForEvaluationException ex)
        {
        throw new TaskException(ex.getMessage(), ex);
        }
      }
    }
  }
