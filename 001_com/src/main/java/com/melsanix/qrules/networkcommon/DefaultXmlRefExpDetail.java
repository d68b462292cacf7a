/*
 * Mutable expression detail for an XML schema reference: the setters fill state inherited from
 * XmlExpressionDetail, and toString renders the path, element, property and arguments as one
 * string.
 */
package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.ArgumentDetail;
import com.melsanix.qrules.eventdetails.XmlExpressionDetail;

public class DefaultXmlRefExpDetail  
extends XmlExpressionDetail
implements ArgumentSettableExpressionDetail {
	private java.lang.String operator;
	/**
	 * @param schemaName java.lang.String
	 * @param returnType java.lang.String
	 * @param xpath java.lang.String
	 * @param elementName java.lang.String
	 * @param propertyName java.lang.String
	 */
	public DefaultXmlRefExpDetail(java.lang.String schemaName, java.lang.String returnType, 
	java.lang.String xpath, java.lang.String elementName, java.lang.String propertyName) {
		super(schemaName, returnType, xpath, elementName, propertyName);
	}
	/**
	 * @param arg com.melsanix.qrules.eventdetails.ArgumentDetail
	 */
	public void addArgumentDetail(ArgumentDetail arg) {
		this.arguments.add(arg);
	}
	/**
	 * @param operator java.lang.String
	 */
	public void setOperator(String operator) {
		super.operator = operator;
	}
	public void setValueObject(ValueObject val) {
		this.value = val;
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String toString()
	{
		// Appends xpath and elementName with no separator between them, then .propertyName when it
		// is non-null, even if empty, then any arguments as ( a , b ). For xpath /order/, element
		// item and property price with no arguments, the result is /order/item.price.
		String retStr = "";
		if ( xpath != null )
			retStr = this.xpath;
	
		// A null elementName is appended as the text null.
		retStr += this.elementName;
	
		if (this.propertyName != null )
			retStr += "." + this.propertyName;
	
		if (this.arguments.size() > 0)
		{
			retStr += "( ";
			for (int i=0; i < this.arguments.size(); i++)
			{
				if ( i > 0 )
					retStr += " , ";
				// Relies on each argument's own toString, without a cast.
				retStr += this.arguments.get(i).toString();
			}
			retStr += " )";
		}
		return retStr;
	}
}
