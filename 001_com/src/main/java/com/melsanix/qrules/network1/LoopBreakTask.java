package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.LoopBreakTaskAction;

/**
 * Task that breaks out of the enclosing loop
 */
public class LoopBreakTask extends AbstractTask {

	/**
	 * Constructor for LoopBreakTask.
	 * @param context
	 * @param action
	 */
	public LoopBreakTask(IFlowEvaluationContext context, LoopBreakTaskAction action) {
		super(context, action);
	}

	/**
	 * A LoopBreakException is thrown so that control moves out of the loop;
	 * no additional control of flow needs to be done within the Task execution
	 */
	protected void doExecute() throws TaskException {
	  throw new LoopBreakException();

	}

}
