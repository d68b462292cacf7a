package com.melsanix.qrules.network1;

/**
 * A checked exception carrying an error code.
 */
public class EvaluationException2 extends Exception
{
    /** The code. */
	private int code;
	
	/** Create exception with a code of "-1". */
	public EvaluationException2()
	{
		// The code -1 means no code was given.
		this(-1);
	}
	
	/**
	 * Create exception with the specified code.
	 * @param code the code.
	 */
	public EvaluationException2(int code)
	{
		super();
		this.code = code;		
	}
	
	/**
	 * Create exception with the specified code, and specified detail message.
	 * @param code the code.
	 * @param message is detail message.
	 */
	public EvaluationException2(int code, String message)
	{
		// The message goes to Exception, so getMessage returns it.
		super(message);
		this.code = code;
	}
	
	/**
	 * Get code for this exception.
	 * Returns -1 if there is no code.
	 */
	public int getCode()
	{
		return code;
	}
}
