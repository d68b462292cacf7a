/*
 * Describes a reference to a Java class member: the class name (required), the member name (may be
 * null) and argument details. The argument list starts empty, and getArguments copies it into a
 * new array, so changing that array leaves the list untouched.
 */
package com.melsanix.qrules.eventdetails;

import java.util.ArrayList;
import java.util.List;

public abstract class JavaReferenceExpressionDetail extends ExpressionDetail
{
	protected String className;

	protected String memberName;

	protected List arguments;
	public JavaReferenceExpressionDetail(String className, String memberName)
	{
		if(className==null)
		{
			throw new IllegalArgumentException("className can not be null");
		}
		this.className=className;
		this.memberName=memberName;
		arguments=new ArrayList(3);
	}
	public ArgumentDetail[] getArguments()
	{
		return (ArgumentDetail[])arguments.toArray(new ArgumentDetail[]{});
	}
	public String getClassName()
	{
		return this.className;
	}
	public String getMemberName()
	{
		return this.memberName;
	}
}
