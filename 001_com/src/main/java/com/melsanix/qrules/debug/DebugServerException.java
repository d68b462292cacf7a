/*
 * Wraps a failure as a checked debug-server exception, taking either a message or an underlying
 * Exception. The wrapped exception is kept in its own field, returned by getCause, and each
 * printStackTrace overload prints it after this exception's own trace.
 */
package com.melsanix.qrules.debug;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DebugServerException extends Exception
{
	protected Exception cause;

	public DebugServerException(Exception cause)
	{
		// The cause must not be null, since its message is read here.
		super(cause.getMessage());
		this.cause = cause;
	}
	
	/**
	 * Leaves cause null, so getCause returns null and only this trace prints.
	 */
	public DebugServerException(String message)
	{
		super(message);
	}
	
	public Throwable getCause()
	{
		return this.cause;
	}
	
	public void printStackTrace()
	{
		super.printStackTrace();
		if (cause != null)
		{
			System.err.println("Printing the stack trace of original exception");
			cause.printStackTrace();
		}
	}
	
	public void printStackTrace(PrintStream ps) 
	{
		super.printStackTrace(ps);
		if (cause != null)
		{
			System.err.println("Printing the stack trace of original exception");
			cause.printStackTrace(ps);
		}
	}
	
	public void printStackTrace(PrintWriter pw) 
	{
		super.printStackTrace(pw);
		if (cause != null)
		{
			System.err.println("Printing the stack trace of original exception");
			cause.printStackTrace(pw);
		}
	}
}
