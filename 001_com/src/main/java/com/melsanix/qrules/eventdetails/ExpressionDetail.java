/*
 * Base for expression details. It holds the evaluated ValueObject and the operator that
 * MultiExpressionDetail reports for it as a sub-expression. The operator defaults to the empty
 * string, not null.
 */
package com.melsanix.qrules.eventdetails;

public abstract class ExpressionDetail extends AbstractEventDetails
{
	protected com.melsanix.qrules.engine.ValueObject value;

	protected String operator="";
	
	public String getOperator()
	{
		return this.operator;
	}
	public com.melsanix.qrules.engine.ValueObject getValue()
	{
		return this.value;
		
	}
}
