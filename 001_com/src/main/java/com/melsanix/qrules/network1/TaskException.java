package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;

/**
 * Thrown when a task of a flow fails, or to move control out of a loop.
 */
public class TaskException extends RuleException
{
    public TaskException()
    {
        super();
    }

    /**
     * Keeps the failure of the task as the cause.
     */
    public TaskException(Exception exception)
    {
        super(exception);
    }

    /**
     * Same, with a message of its own.
     */
    public TaskException(String message, Exception exception)
    {
        super(message, exception);
    }
}
