/*
 * Wraps one argument's ExpressionDetail, which must be non-null at construction; subclasses report
 * the argument's kind through getType.
 */
package com.melsanix.qrules.eventdetails;

public abstract class ArgumentDetail extends AbstractEventDetails
{
	public abstract int getType();

	protected ExpressionDetail expDetail;

	public ArgumentDetail(ExpressionDetail expressionDetail)
	{
		if(expressionDetail==null)
		{
			throw new IllegalArgumentException("argument can not be null");
		}
		this.expDetail=expressionDetail;
	}

	public ExpressionDetail getExpression()
	{
		return expDetail;
	}
}
