package com.melsanix.qrules.network1;

/**
 * Executes one task action of a flow.
 */
public interface TaskActionExecutor
{
    /**
     * Throws TaskException when the task fails or when control has to leave a loop.
     */
    public void execute() throws TaskException;
}
