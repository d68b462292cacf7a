package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.util.TimeDuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates one action rule within a flow: the rule's condition, with its preconditions, is
 * tested against the facts of the context, and the rule's actions run for every combination of
 * facts that satisfies it.
 */
public class ActionRuleEvaluator
  {
  private IFlowEvaluationContext context;
  private ActionRule rule;
  private TimeDuration effectiveDuration;
  private PTNode factNode;
  /**
   * Class kinds the condition refers to; one fact of each is bound per combination. XML kinds
   * are left to the context's own resolution.
   */
  private String[] kinds;
  private List actionExecutors;
  private IEvaluationContext.Scope factScope;

  /**
   * @param ruleFact the condition of the rule together with its preconditions
   * @param actionExecutors the RuleAction objects that perform the actions of the rule
   */
  public ActionRuleEvaluator(IFlowEvaluationContext context, ActionRule rule,
                             TimeDuration effectiveDuration, Fact ruleFact, List actionExecutors)
    {
    super();
    // Both are required; the duration, fact and executors are not checked here.
    if (context==null)
      {
      throw new IllegalArgumentException("context must not be null");
      }
    if (rule==null)
      {
      throw new IllegalArgumentException("rule must not be null");
      }
    this.context=context;
    this.rule=rule;
    this.effectiveDuration=effectiveDuration;
    this.actionExecutors=actionExecutors;
    // The condition is parsed once here and reevaluated for every combination of facts.
    factNode=ParseTreeBuilder.buildFact(context, ruleFact);

    BvGetKindRecursiveOperation kindOperation=new BvGetKindRecursiveOperation(context.getRuleset());
    ruleFact.doRecursive(kindOperation);
    List kindList=kindOperation.getKindList();
    List classKinds=new ArrayList(kindList.size());
    for (int i=0; i<kindList.size(); i++)
      {
      String kind=(String)kindList.get(i);
      // A kind with a ':' is an XML kind and is not bound here. Example: ["Order","ns:Item"] gives
      // kinds ["Order"].
      if (kind.indexOf(':')==-1)
        {
        classKinds.add(kind);
        }
      }
    kinds=(String[])classKinds.toArray(new String[classKinds.size()]);
    // One scope per evaluator, reused by every evaluate call and cleared after each.
    factScope=context.createMemoryScope();
    }

  public String getName()
    {
    return rule.getName();
    }

  public ActionRule getRule()
    {
    return rule;
    }

  /**
   * Applies the rule to the facts held by the context, or, when objects is not null, to those
   * objects only. Nothing runs when the invocation date of the context lies outside the effective
   * duration of the rule.
   *
   * @return the number of times the actions of the rule ran
   */
  public int evaluate(List objects) throws RuleException
    {
    // A null duration means the rule has no date limit.
    if (effectiveDuration!=null && !effectiveDuration.includesTimeInstant(context.getCalendar()))
      {
      return 0;
      }
    List[] candidates=new List[kinds.length];
    for (int i=0; i<kinds.length; i++)
      {
      if (objects==null)
        {
        candidates[i]=context.getFacts(kinds[i]);
        }
      else
        {
        candidates[i]=new ArrayList();
        // Each matching object is wrapped in a new fact with a fresh id. A kind whose class is not
        // found gets no candidates, so no combination is tested.
        Class clazz=context.getClass(kinds[i]);
        for (int j=0; j<objects.size(); j++)
          {
          Object obj=objects.get(j);
          // An object that is an instance of several kinds' classes becomes a candidate for each
          // of them.
          if (obj!=null && clazz!=null && clazz.isInstance(obj))
            {
            candidates[i].add(new BvReteFact(obj, kinds[i], context.getNextFactId()));
            }
          }
        }
      }
    BvReteFact[] bound=new BvReteFact[kinds.length];
    // The scope is popped and cleared in finally, so the context's scope stack stays balanced even
    // when evaluation fails.
    context.pushScope(factScope);
    try
      {
      return evaluateCombinations(candidates, bound, 0);
      }
    catch (EvaluationException ex)
      {
      // Both evaluation failures leave as RuleException with the original as cause.
      throw new RuleException(ex.getMessage(), ex);
      }
    catch (InsufficientDataForEvaluationException ex)
      {
      throw new RuleException(ex.getMessage(), ex);
      }
    finally
      {
      context.popScope();
      factScope.clear();
      }
    }

  /**
   * Binds one fact of the kind at the given index after the other, and at the last kind tests
   * the combination.
   */
  private int evaluateCombinations(List[] candidates, BvReteFact[] bound, int index)
        throws RuleException, EvaluationException, InsufficientDataForEvaluationException
    {
    // The combinations form the cross product: 2 facts of one kind and 3 of another test the
    // condition 6 times. With no kinds the condition is tested once; a kind without candidates
    // makes the count 0.
    if (index<candidates.length)
      {
      int count=0;
      for (int i=0; i<candidates[index].size(); i++)
        {
        bound[index]=(BvReteFact)candidates[index].get(i);
        count+=evaluateCombinations(candidates, bound, index+1);
        }
      return count;
      }
    // the scope records the bound facts
    factScope.clear();
    for (int i=0; i<bound.length; i++)
      {
      factScope.addFact(bound[i]);
      }
    Value value=context.getWorkingMemory().evaluate(factNode);
    // Only Boolean.TRUE counts; null or any other data means not satisfied.
    if (value==null || !Boolean.TRUE.equals(value.fData))
      {
      return 0;
      }
    // The after notice is sent in finally, so listeners get it even when an action throws.
    context.notifyBeforeExecution(rule);
    try
      {
      for (int i=0; i<actionExecutors.size(); i++)
        {
        ActionExecutor executor=(ActionExecutor)actionExecutors.get(i);
        executor.evaluate();
        }
      }
    finally
      {
      context.notifyAfterExecution(rule);
      }
    // Counts once per satisfied combination, however many actions ran.
    return 1;
    }
  }
