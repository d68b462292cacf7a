/*
 * Records an evaluate action: the rule identity from ActionEventDetail, the evaluated expression,
 * and a list of action objects. The list starts empty and getActionObjects returns it directly, so
 * callers can add to it.
 */
package com.melsanix.qrules.eventdetails;

import java.util.ArrayList;
import java.util.List;

public abstract class EvaluateActionEventDetail extends ActionEventDetail
{
	protected ExpressionDetail expDetail;
	protected List actionObjects;
	public EvaluateActionEventDetail(String projectName, String rulesetName,
									  String ruleName, String actionString, ExpressionDetail expressionDetail)
	{
		super(projectName,rulesetName,ruleName,actionString);
		this.expDetail=expressionDetail;
		this.actionObjects=new ArrayList(5);
	}
	public ExpressionDetail getExpression()
	{
		return this.expDetail;
	}


	public List getActionObjects()
	{
		return this.actionObjects;
	}
}
