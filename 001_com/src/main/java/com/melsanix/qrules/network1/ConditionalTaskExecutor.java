package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.ConditionalTaskAction;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.TaskAction;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the executor for a conditional (if / else if / else) task action.
 */
public class ConditionalTaskExecutor extends AbstractTask {

  /** The if block followed by the else-if blocks, in order. */
  private List blocks;

  /** The condition of each block; null for a block without a fact, which never runs. */
  private List conditionNodes;

  /** The list of nested executors of each block. */
  private List blockExecutors;

  /** The executors of the else task actions. */
  private List elseExecutors;

  /**
   * Builds everything once, so execution only evaluates. Index i in blocks, conditionNodes and
   * blockExecutors always refers to the same block.
   */
  public ConditionalTaskExecutor(final IFlowEvaluationContext context, final ConditionalTaskAction action) {
    super(context, action);
    blocks = new ArrayList();
    if (action.getIfThenBlock() != null) {
      blocks.add(action.getIfThenBlock());
    }
    // With no if block, the first else-if block takes index 0.
    blocks.addAll(action.getElseIfThenBlocks());

    conditionNodes = new ArrayList(blocks.size());
    blockExecutors = new ArrayList(blocks.size());
    for (int i = 0; i < blocks.size(); i++) {
      final IfThenBlockTA block = (IfThenBlockTA)blocks.get(i);
      final Fact fact = block.getFact();
      // A null entry is still added so the three lists stay aligned by index.
      conditionNodes.add(fact != null ? ParseTreeBuilder.buildFact(context, fact) : null);
      blockExecutors.add(createExecutors(context, block.getTaskActions()));
    }
    elseExecutors = createExecutors(context, action.getElseTaskActions());
  }

  /**
   * One executor per task action, in the same order; an empty list gives an empty list.
   */
  private static List createExecutors(final IFlowEvaluationContext context, final List taskActions) {
    final List executors = new ArrayList(taskActions.size());
    for (int i = 0; i < taskActions.size(); i++) {
      final TaskAction nestedTA = (TaskAction)taskActions.get(i);
      executors.add(TaskActionExecutorFactory.create(context, nestedTA));
    }
    return executors;
  }

  /**
   * Runs only the first block whose condition is true; the else task actions run only when none
   * matched.
   * @throws TaskException in case of any failures.
   */
  protected void doExecute() throws TaskException {
    // Blocks are tested in list order, so an earlier true condition hides every later one.
    final NodeEvaluator ptEvaluator = this.context.getWorkingMemory();
    try {
      for (int i = 0; i < blocks.size(); i++) {
        final PTNode conditionNode = (PTNode)conditionNodes.get(i);
        if (conditionNode == null) {
          continue;
        }
        final Value value = ptEvaluator.evaluate(conditionNode);
        // A null value or non-Boolean data counts as false.
        if (value != null && Boolean.TRUE.equals(value.fData)) {
          final IfThenBlockTA block = (IfThenBlockTA)blocks.get(i);
          context.notifyBeforeExecution(block);
          try {
            executeTasks((List)blockExecutors.get(i));
          } finally {
            // Runs even when a nested task throws, so each before-notification is paired with an
            // after-notification.
            context.notifyAfterExecution(block);
          }
          // Returning here is what keeps the else task actions from running once a block has
          // matched.
          return;
        }
      }
    } catch (EvaluationException ex) {
      // Both evaluation failures are rethrown as TaskException with the original as cause; a later
      // condition is then never tested.
      throw new TaskException(ex.getMessage(), ex);
    } catch (InsufficientDataForEvaluationException ex) {
      throw new TaskException(ex.getMessage(), ex);
    }
    // Reached only when no condition was true, and also when there are no blocks at all.
    executeTasks(elseExecutors);
  }

  /**
   * Tasks run in order and the first exception stops the rest; a LoopBreakException passes through
   * unchanged.
   */
  private void executeTasks(final List executors) throws TaskException {
    for (int i = 0; i < executors.size(); i++) {
      final TaskActionExecutor executor = (TaskActionExecutor)executors.get(i);
      executor.execute();
    }
  }

}
