/*
 * Mutable expression detail for a variable reference, optionally with a method call: the setters
 * fill fields inherited from VariableExpressionDetail, and toString renders the reference as text.
 */
package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.ArgumentDetail;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.eventdetails.VariableExpressionDetail;

public class DefaultVarRefExpDetail 
extends VariableExpressionDetail
implements ArgumentSettableExpressionDetail {
	public DefaultVarRefExpDetail(java.lang.String varName, java.lang.String expType, java.lang.String methodName) {
		super(varName, expType, methodName);
	}
	/**
	 * @param arg com.melsanix.qrules.eventdetails.ArgumentDetail
	 */
	public void addArgumentDetail(ArgumentDetail arg) {
		this.arguments.add(arg);
	}
	/**
	 * @param exp com.melsanix.qrules.eventdetails.ExpressionDetail
	 */
	public void setExpression(ExpressionDetail exp) {
		this.expDetail = exp;
	}
	/**
	 * @param operator java.lang.String
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public void setValueObject(ValueObject val) {
		this.value = val;
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String toString()
	{
		// Builds varName, then .methodName when that is non-empty, then any arguments in
		// parentheses; for varName x, methodName get and arguments a and b it yields x.get( a , b
		// ).
		String retStr = this.varName;
	
		if ((this.methodName != null ) && (this.methodName.length() > 0))
			retStr += "." + this.methodName;
	
		if (this.arguments.size() > 0)
		{
			retStr += "( ";
			for (int i=0; i < this.arguments.size(); i++)
			{
				if ( i > 0 )
					retStr += " , ";
				// Each entry is cast to ArgumentDetail, so the list must hold only those.
				retStr += ((ArgumentDetail) this.arguments.get(i)).toString();
			}
			retStr += " )";
		}
		return retStr;
	}
}
