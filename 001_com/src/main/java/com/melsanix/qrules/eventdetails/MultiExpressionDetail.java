/*
 * Holds an ordered list of sub-expressions that are read by index, with PLUS, MINUS,
 * MULTIPLICATION and DIVISION as the operator strings.
 */
package com.melsanix.qrules.eventdetails;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiExpressionDetail extends ExpressionDetail
{
	/**
	 * Starts empty, and nothing in this class adds to it, so subclasses must fill it before any
	 * lookup by index.
	 */
	protected List expDetails;

	public static final String PLUS = "+";

	public static final String MINUS = "-";

	public static final String MULTIPLICATION = "*";

	public static final String DIVISION = "/";


	public MultiExpressionDetail()
	{
		expDetails=new ArrayList(5);
	}
	/**
	 * For the four known subtypes this returns their inherited getOperator value; any other
	 * ExpressionDetail subtype yields "" even if its operator is set. An index outside 0 to
	 * getSubExpressionCount()-1 throws IndexOutOfBoundsException from the list.
	 */
	public String getArithmeticOperatorOfSubExpressionAt(int index)
	{
		ExpressionDetail expDetail = this.getExpresionDetailAt(index);
		if(expDetail instanceof ConstantValueExpressionDetail)
		{
			ConstantValueExpressionDetail constExpDetail= (ConstantValueExpressionDetail)expDetail;
			return constExpDetail.getOperator();
		}
		else if(expDetail instanceof VariableExpressionDetail)
		{
			VariableExpressionDetail varExpDetail = (VariableExpressionDetail)expDetail;
			return varExpDetail.getOperator();
		}
		else if(expDetail instanceof XmlExpressionDetail)
		{
			XmlExpressionDetail xmlExpDetail = (XmlExpressionDetail)expDetail;
			return xmlExpDetail.getOperator();
		}
		else if(expDetail instanceof JavaReferenceExpressionDetail)
		{
			JavaReferenceExpressionDetail javaExpDetail = (JavaReferenceExpressionDetail)expDetail;
			return javaExpDetail.getOperator();
		}
		else
		{
			return "";
		}
	}
	/**
	 * A stored item that is not an ExpressionDetail fails this cast with ClassCastException.
	 */
	public ExpressionDetail getExpresionDetailAt(int index)
	{
		return (ExpressionDetail)expDetails.get(index);
	}
	public int getSubExpressionCount()
	{
		return this.expDetails.size();
	}
}
