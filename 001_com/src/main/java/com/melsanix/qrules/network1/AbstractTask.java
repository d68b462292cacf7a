package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.TaskAction;

/**
 * Superclass for all Task executor classes
 * A TaskExecutor is associated with one TaskAction and notifies the context
 * before and after executing it.
 */
public abstract class AbstractTask implements TaskActionExecutor {

	/**
	 * Constructor for AbstractTask.
	 */
	public AbstractTask(IFlowEvaluationContext context, TaskAction taskAction) {
		super();
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		if (taskAction == null) {
			throw new IllegalArgumentException("taskAction must not be null");
		}
		this.context = context;
		this.taskAction = taskAction;
	}

	protected abstract void doExecute() throws TaskException;

	/**
	 * The after-notification runs even when doExecute throws, so the two notifications always come
	 * in pairs.
	 */
	public void execute() throws TaskException {
		try {
			context.notifyBeforeExecution(taskAction);
			doExecute();
		} finally {
			context.notifyAfterExecution(taskAction);
		}
	}

	public TaskAction getTaskAction() {
		return taskAction;
	}

	protected IFlowEvaluationContext context;
	private TaskAction taskAction;
}
