package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.WhileTaskAction;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the executor for a While task action.
 */
public class WhileTaskExecutor extends AbstractTask {

  /** The parse tree node for the condition. */
  private PTNode conditionNode;

  /** The list of task action executors to be executed while the condition holds. */
  private List nestedExecutors;

  /**
   * Constructs an instance of this class with the given arguments.
   * 
   * @param context is the evaluation context under which this executor is executed.
   * @param action is the task that is to be executed.
   */
  public WhileTaskExecutor(final IFlowEvaluationContext context, final WhileTaskAction action) {
    super(context, action);
    // A null fact leaves conditionNode null, and doExecute then does nothing.
    final Fact fact = action.getFact();
    if (fact != null) {
      conditionNode = ParseTreeBuilder.buildFact(context, fact);
    }

    nestedExecutors = new ArrayList();
    final List nestedTaskActions = action.getTaskActions();
    // The nested executors are built once here and reused on every iteration.
    for (int i = 0; i < nestedTaskActions.size(); i++) {
      final TaskAction nestedTA = (TaskAction)nestedTaskActions.get(i);
      final TaskActionExecutor nestedExecutor = TaskActionExecutorFactory.create(context, nestedTA);
      nestedExecutors.add(nestedExecutor);
    }

  }

  /**
   * Executes the nested tasks repeatedly while the condition evaluates to true.
   * @throws TaskException in case of any failures.
   */
  protected void doExecute() throws TaskException {
    // With no condition the body never runs.
    if (conditionNode == null) { // no condition
      return;
    }
    final NodeEvaluator ptEvaluator = this.context.getWorkingMemory();
    try {
      Value value = ptEvaluator.evaluate(conditionNode);
      boolean condition = false;
      // A null value or non-Boolean data counts as false.
      if (value != null) {
        condition = Boolean.TRUE.equals(value.fData);
      }

      while (condition) {
        try {
          executeNestedTasks();
        } catch (LoopBreakException breakEx) {
          // A break exits only this loop, without evaluating the condition again.
          break;
        } catch (LoopContinueException continueEx) {
          // A continue skips the remaining nested tasks and goes straight to evaluating the
          // condition again.
          ; // do nothing
        }
        value = ptEvaluator.evaluate(conditionNode);
        // A null value here counts as false, as it does before the loop.
        condition = value != null && Boolean.TRUE.equals(value.fData);
      }
    } catch (EvaluationException ex) {
      throw new TaskException(ex.getMessage(), ex);
    } catch (InsufficientDataForEvaluationException ex) {
      throw new TaskException(ex.getMessage(), ex);
    }
  }

  /**
   * Executes each nested task executor in order.
   *
   * @throws TaskException in case of any failures.
   */
  protected void executeNestedTasks() throws TaskException {
    for (int i = 0; i < nestedExecutors.size(); i++) {
      final TaskActionExecutor executor = (TaskActionExecutor)nestedExecutors.get(i);
      executor.execute();
    }
  }

}
