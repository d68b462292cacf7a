package com.melsanix.qrules.engine;

/**
 * Raised when the rule administration server cannot be started or stopped.
 */
public class RuleAdminServerException extends RuleException
{
	/**
	 * For failures without an underlying exception.
	 */
	public RuleAdminServerException(String message)
	{
		super(message);
	}

	/**
	 * The cause is passed to RuleException.
	 */
	public RuleAdminServerException(Exception cause)
	{
		super(cause);
	}
}
