/*
 * Records an assignment action. On top of the rule identity checked by ActionEventDetail, it
 * stores the assigned variable's name, the expression that produced the value and the resulting
 * ValueObject. None of these three is checked, so their getters may return null.
 */
package com.melsanix.qrules.eventdetails;

public abstract class AssignActionEventDetail extends ActionEventDetail
{
	protected String varName;

	protected ExpressionDetail expDetail;

	protected com.melsanix.qrules.engine.ValueObject value;

	public AssignActionEventDetail(String projectName, String rulesetName,
									String ruleName, String variableName, ExpressionDetail expressionDetail,
									com.melsanix.qrules.engine.ValueObject value, String actionString)
	{
		super(projectName, rulesetName, ruleName, actionString);
		this.varName=variableName;
		this.expDetail=expressionDetail;
		this.value=value;
	}
	public ExpressionDetail getExpression()
	{
		return this.expDetail;
	}
	public String getNameOfVariableAssigned()
	{
		return this.varName;
	}
	public com.melsanix.qrules.engine.ValueObject getValueOfVariableAfterAssignment()
	{
		return this.value;
	}
}
