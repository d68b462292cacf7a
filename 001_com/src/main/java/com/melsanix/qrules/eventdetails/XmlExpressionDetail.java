/*
 * Describes a value read from XML: schema name, return type, XPath, element and property names,
 * all accepted as null, plus argument details. The argument list starts empty with capacity 3 and
 * is filled only by subclasses; getArguments returns a new array each call, so changing it leaves
 * the list untouched.
 */
package com.melsanix.qrules.eventdetails;

import java.util.ArrayList;
import java.util.List;

public abstract class XmlExpressionDetail extends ExpressionDetail
{
	protected String schemaName;

	protected String returnType;

	protected String xpath;

	protected String elementName;

	protected String propertyName;

	protected List arguments;

	public XmlExpressionDetail(String schemaName, String returnType,
								String xpath, String elementName, String propertyName)
	{
		this.schemaName=schemaName;
		this.returnType=returnType;
		this.xpath=xpath;
		this.elementName=elementName;
		this.propertyName=propertyName;
		this.arguments=new ArrayList(3);
	}
	public ArgumentDetail[] getArguments()
	{
		return (ArgumentDetail[])this.arguments.toArray(new ArgumentDetail[]{});
	}
	public String getElementName()
	{
		return this.elementName;
	}

	public String getPropName()
	{
		return this.propertyName;
	}

	public String getReturnType()
	{
		return this.returnType;
	}

	public String getSchemaName()
	{
		return this.schemaName;
	}
	public String getXpath()
	{
		return this.xpath;
	}
}
