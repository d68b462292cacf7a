/*
 * Flow task that asserts into the working context whatever one expression yields. The expression
 * is compiled into a parse tree node once, in the constructor, and evaluated against the context's
 * working memory on each execution. A result that is a collection, iterator, enumeration or object
 * array is unpacked, and each element is asserted with the same add-to-return-list flag. Any other
 * result is asserted as one object. Each of the four caught evaluation or rule exceptions is
 * rewrapped as a TaskException that keeps the original message.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.AssertTaskAction;
import com.melsanix.qrules.rom.SimpleExp;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class AssertExpressionTask extends AbstractTask
  {
  /**
   * Compiled form of the action's expression. It stays null when the action has no expression, and
   * then doExecute does nothing.
   */
  private PTNode expressionNode;
  private boolean addToReturnList;

  public AssertExpressionTask(final IFlowEvaluationContext context,
                               final AssertTaskAction action)
    {
    super(context, action);
    SimpleExp exp=action.getExpression();
    if (exp!=null)
      {
      expressionNode=ParseTreeBuilder.buildExpression(context, null, exp);
      }
    addToReturnList=action.getAddToReturnList();
    }

  protected void doExecute()
        throws TaskException
    {
    if (expressionNode!=null)
      {
      NodeEvaluator ptEvaluator=context.getWorkingMemory();
      try
        {
        // A null value asserts nothing. A value whose data is null matches none of the type
        // checks, so it falls to the last branch and is passed to assertObject as it is.
        Value value=ptEvaluator.evaluate(expressionNode);
        if (value!=null)
          {
          Object data = value.fData;
          if (data instanceof Collection)
            {

            for (Iterator iterator = ((Collection)data).iterator(); iterator.hasNext(); ) {
                context.assertObject(iterator.next(), addToReturnList);
                  }
            }
          else if (data instanceof Iterator)
            {
            // An iterator value is drained by this loop, so its elements can be read only once.
            for (Iterator iterator=(Iterator)data; iterator.hasNext(); ) {
                context.assertObject(iterator.next(), addToReturnList);
                }
            }
          else if (data instanceof Enumeration)
            {
            for (Enumeration enumeration=(Enumeration)data; enumeration.hasMoreElements(); ) {
                context.assertObject(enumeration.nextElement(), addToReturnList);
              }
            }
          else if (data instanceof Object[])
            {
            Object[] objArray=(Object[])data;
            for (int i=0; i<objArray.length; i++)
              {
              // Null array slots are skipped, while elements from a collection, iterator or
              // enumeration are asserted even when they are null.
              if (objArray[i]!=null)
                {
                context.assertObject(objArray[i], addToReturnList);
                }
              }
            }
          else {
            context.assertObject(data, addToReturnList);
          }
          }
        }
      catch (EvaluationException ex)
        {
        throw new TaskException(ex.getMessage(), ex);
        }
      catch (InsufficientDataForEvaluationException ex)
        {
        throw new TaskException(ex.getMessage(), ex);
        }
      catch (ReteRuleException ex)
        {
        throw new TaskException(ex.getMessage(), ex);
        }
      catch (RuleException ex)
          {
          throw new TaskException(ex.getMessage(), ex);
          }
          }
        }
  }
