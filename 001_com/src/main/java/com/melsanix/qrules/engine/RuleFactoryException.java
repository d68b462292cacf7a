package com.melsanix.qrules.engine;

/**
 * Raised when a rule engine factory cannot be created or configured, or
 * cannot build its rule engine.
 */
public class RuleFactoryException extends RuleException
{
	public RuleFactoryException(String message)
	{
		super(message);
	}

	/**
	 * The message is kept, and the cause is reachable through
	 * <code>getRootException</code>.
	 */
	public RuleFactoryException(Exception cause, String message)
	{
		super(message);
		// root is the inherited field that getRootException reads; it is set here because the
		// message constructor takes no cause.
		this.root = cause;
	}

	public RuleFactoryException(Exception cause)
	{
		super(cause);
	}
}
