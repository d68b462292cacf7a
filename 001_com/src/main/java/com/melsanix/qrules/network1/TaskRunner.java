/*
 * Prepares and runs one rule-flow task. The constructor declares the task's local variables in a
 * fresh scope, compiles their initial-value expressions into parse-tree nodes and creates one
 * executor per task action, all while that scope is pushed on the context. execute pushes the same
 * scope again, initializes the locals from working memory, then runs the executors in the task's
 * order. Evaluation failures are rewrapped as RuleException.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;

import java.util.ArrayList;
import java.util.List;

public class TaskRunner
{
	private Task task;
	private IFlowEvaluationContext context;
	private LocalVariableContext scope;
	private List taskActionExecutors;

	public TaskRunner(IFlowEvaluationContext context, Task task)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context must not be null");
		}
		this.context = context;

		if (task == null)
		{
			throw new IllegalArgumentException("task must not be null");
		}
		this.task = task;

		taskActionExecutors = new ArrayList();

		// Variables are declared before the scope is pushed, so the initial expressions and action
		// executors built below can resolve them by name.
		scope = new LocalVariableContext();
		List localVariables = task.getLocalVariables();
		for (int i = 0; i < localVariables.size(); ++i)
		{
			LocalVariable lVar = (LocalVariable) localVariables.get(i);
			scope.declareLocal(lVar);
		}
		context.pushScope(scope);
		try
		{
			for (int i = 0; i < localVariables.size(); ++i)
			{
				LocalVariable lVar = (LocalVariable) localVariables.get(i);
				Expression exp = lVar.getInitialValueExpression();
				if (exp != null)
				{
					PTNode initPTNode = ParseTreeBuilder.buildExpression(context, lVar.getType(), exp);
					scope.setInitExpression(lVar.getName().getValue(), initPTNode);
				}
			}

			List taskActions = task.getTaskActions();

			this.taskActionExecutors = new ArrayList(taskActions.size());

			for (int i = 0; i < taskActions.size(); ++i)
			{
				TaskAction ta = (TaskAction) taskActions.get(i);
				TaskActionExecutor taExecutor = TaskActionExecutorFactory.create(this.context, ta);
				this.taskActionExecutors.add(taExecutor);
			}
		}
		finally
		{
			// Popping in finally keeps the context's scope stack balanced even when building an
			// expression or an executor throws.
			context.popScope();
		}
	}

	public void execute() throws RuleException
	{
		context.pushScope(scope);
		context.notifyBeforeExecution(this.task);
		try
		{
			NodeEvaluator ptEvaluator = context.getWorkingMemory();
			// The scope object is kept from construction, so each call to execute runs
			// initializeAll on it again before any action runs.
			scope.initializeAll(ptEvaluator);

			//execute task actions
			for (int i = 0; i < this.taskActionExecutors.size(); ++i)
			{
				TaskActionExecutor taExecutor = (TaskActionExecutor) this.taskActionExecutors.get(i);
				taExecutor.execute();
			}
		}
		catch (EvaluationException ex)
		{
			throw new RuleException(ex.getMessage(), ex);
		}
		catch (InsufficientDataForEvaluationException ex)
		{
			throw new RuleException(ex.getMessage(), ex);
		}
		finally
		{
			// Inside finally, so the after-execution notification and the scope pop happen both on
			// success and when an action throws.
			context.notifyAfterExecution(this.task);
			context.popScope();
		}
	}
}
