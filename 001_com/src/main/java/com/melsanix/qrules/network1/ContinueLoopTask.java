package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.LoopContinueTaskAction;

/**
 * Task that goes on with the next pass of the enclosing loop
 */
public class ContinueLoopTask extends AbstractTask {

	public ContinueLoopTask(IFlowEvaluationContext context, LoopContinueTaskAction action) {
		super(context, action);
	}

	/**
	 * A LoopContinueException is thrown; the enclosing loop catches it and skips the rest of
	 * the pass.
	 */
	protected void doExecute() throws TaskException {
	  // Every execution throws, so no later task in the same pass runs.
	  throw new LoopContinueException();
	}

}
