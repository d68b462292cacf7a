/*
 * Evaluates one decision of a flow: it runs the decision's task actions and then reports whether
 * its fact expression holds. The constructor compiles everything once, with the decision's local
 * variable scope pushed on the context. That way the initial-value expressions, the fact and the
 * task actions are built against those locals, and the scope is popped again even if building
 * fails. Each evaluate call pushes the same scope, notifies listeners before and after,
 * re-initializes the locals, runs the task executors in declaration order and then evaluates the
 * fact.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.TaskAction;

import java.util.ArrayList;

/**
 * This class is responsible for evaluating a decision node in a flow.
 */
public class DecisionRunner
  {
  private Decision decision;
  private IFlowEvaluationContext context;
  private LocalVariableContext localScope;
  private PTNode factNode;
  private java.util.List taskExecutors;

  public DecisionRunner(IFlowEvaluationContext context, Decision decision)
    {
    super();
    if (context==null)
      {
      throw new IllegalArgumentException("context must not be null");
      }
    this.context=context;
    if (decision==null)
      {
      throw new IllegalArgumentException("decision must not be null");
      }
    this.decision=decision;
    this.localScope = new LocalVariableContext();
    // Every local is declared before any initializer is built, so all of the decision's locals are
    // already in scope while initializers are compiled.
    java.util.List localVariables=decision.getLocalVariables();
    for (int i=0; i<localVariables.size(); i++)
      {
      LocalVariable lVar=(LocalVariable)localVariables.get(i);
      localScope.declareLocal(lVar);
      }
    context.pushScope(localScope);
    try
      {
      for (int i=0; i<localVariables.size(); i++)
        {
        LocalVariable lVar=(LocalVariable)localVariables.get(i);
        Expression exp=lVar.getInitialValueExpression();
        if (exp!=null)
          {
          PTNode initPTNode = ParseTreeBuilder.buildExpression(context,
                                                             lVar.getType(), exp);
          // Locals without an initial-value expression get no init expression registered.
          localScope.setInitExpression(lVar.getName().getValue(), initPTNode);
          }
        }
      Fact fact=decision.getFact();
      if (fact!=null)
        {
        factNode=ParseTreeBuilder.buildFact(context, fact);
        }
      java.util.List taskActions=decision.getTaskActions();
      // Executors keep the order of the decision's task actions, which is also the order in which
      // evaluate runs them.
      taskExecutors=new ArrayList(taskActions.size());
      for (int i=0; i<taskActions.size(); i++)
        {
        TaskAction ta=(TaskAction)taskActions.get(i);
        TaskActionExecutor taExecutor=TaskActionExecutorFactory.create(context, ta);
        taskExecutors.add(taExecutor);
        }
      }
    finally
      {
      context.popScope();
      }
    }

  public boolean evaluate() throws RuleException
    {
    context.pushScope(localScope);
    context.notifyBeforeExecution(decision);
    boolean retVal=false;
    try
      {
      NodeEvaluator ptEvaluator=context.getWorkingMemory();
      // Locals are initialized on every call and before the tasks run, so the tasks and the fact
      // see fresh initial values rather than values left by a previous call.
      localScope.initializeAll(ptEvaluator);
      for (int i=0; i<taskExecutors.size(); i++)
        {
        TaskActionExecutor taExecutor=(TaskActionExecutor)taskExecutors.get(i);
        taExecutor.execute();
        }
      if (factNode!=null)
        {
        Value value=ptEvaluator.evaluate(factNode);
        if (value!=null)
          {
          // Only Boolean.TRUE counts as true. A null value, a non-Boolean result or a missing fact
          // node all yield false.
          retVal= Boolean.TRUE.equals(value.fData);
          }
        }
      return retVal;
      }
    catch (EvaluationException ex)
      {
      throw new RuleException(ex.getMessage(), ex);
      }
    catch (InsufficientDataForEvaluationException ex)
      {
      throw new RuleException(ex.getMessage(), ex);
      }
    finally {
       // Listeners get the after notice and the scope is popped even when a task or the fact
       // evaluation throws.
       context.notifyAfterExecution(decision);
      context.popScope();
    }
  }

  }
