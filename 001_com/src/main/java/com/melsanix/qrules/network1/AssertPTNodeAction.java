/*
 * Rule action that evaluates one parse tree node and asserts the result into the rule context.
 * Elements of a collection, iterator, enumeration or object array are first copied into a list,
 * and only then asserted in order, so the source is fully read before any assertion runs. Any
 * other non-null value is asserted as a single object. An EvaluationException is rewrapped as a
 * RuleException, and the declared exceptions pass through.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class AssertPTNodeAction extends RuleAction
  {
  private PTNode actionNode;
  private boolean addToContext;

  public AssertPTNodeAction(String ruleName,
                            RuleEvaluationContext context,
                            PTNode actionNode,
                            boolean addToContext)
    {
    super(ruleName, context);
    // The node is required up front because evaluate uses it without a null check.
    if (actionNode==null)
      {
      throw new IllegalArgumentException("actionPTNode cannot be null");
      }
    this.actionNode=actionNode;
    this.addToContext=addToContext;
    }

  public void evaluate()
        throws RuleException, InsufficientDataForEvaluationException
    {
    try
      {
      Value val=context.getWorkingMemory().evaluate(actionNode);
      Object data = val.getData();
      // A null result asserts nothing at all.
      if (data!=null)
        {
        List objectsList=new ArrayList(5);
        Iterator it=null;
        // Set by any branch that unpacks elements. When no branch matched, the value itself is
        // added as the only object.
        boolean isACollection=false;
        if (data instanceof Collection)
        {
        it=((Collection)data).iterator();
        }
        else if (data instanceof Iterator)
          {
          it=(Iterator)data;
          }
        if (it!=null)
          {
          isACollection=true;
          while (it.hasNext())
            {
            objectsList.add(it.next());
            }
          }
        if (data instanceof Enumeration)
          {
          isACollection=true;
          for (Enumeration enumeration=(Enumeration)data; enumeration.hasMoreElements(); )
            {
            objectsList.add(enumeration.nextElement());
            }
          }
        if (data instanceof Object[])
          {
          isACollection=true;
          Object[] objArray=(Object[])data;
          for (int i=0; i<objArray.length; i++)
            {
            // Null slots are kept and asserted as they are.
            objectsList.add(objArray[i]);
            }
          }
        if (!isACollection)
          {
          objectsList.add(data);
          }
        for (int i=0; i<objectsList.size(); i++)
          {
          context.assertObject(objectsList.get(i), addToContext);
          }
        }
      }
    catch (EvaluationException ex)
      {
      throw new RuleException(ex);
      }
    }
  }
