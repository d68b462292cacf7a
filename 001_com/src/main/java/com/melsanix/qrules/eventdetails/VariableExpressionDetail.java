/*
 * Describes a variable reference, optionally through a method call. The variable name and type
 * string are required, and the method name may be null. Arguments start empty, and getArguments
 * copies them into a new array. expDetail is never set here and stays null unless a subclass
 * assigns it.
 */
package com.melsanix.qrules.eventdetails;

import java.util.ArrayList;
import java.util.List;

public abstract class VariableExpressionDetail extends ExpressionDetail
{
	protected String varName;

	protected String type;

	protected String methodName;

	protected ExpressionDetail expDetail;

	protected List arguments;

	public VariableExpressionDetail(String variableName, String type, String methodName)
	{
		if(variableName==null)
		{
			throw new IllegalArgumentException("varName can not be null");
		}
		if(type==null)
		{
			throw new IllegalArgumentException("type can not be null");
		}
		this.varName=variableName;
		this.type=type;
		this.methodName=methodName;
		this.arguments=new ArrayList(3);
	}
	public ArgumentDetail[] getArguments()
	{
		return (ArgumentDetail[]) this.arguments.toArray(new ArgumentDetail[]{});
	}
	public ExpressionDetail getExpression()
	{
		return this.expDetail;
	}
	public String getMethodName()
	{
		return this.methodName;
	}
	public String getType()
	{
		return this.type;
	}
	public String getVariableName()
	{
		return this.varName;
	}
}
