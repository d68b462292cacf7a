/*
 * Describes a decision-table event by project, ruleset, table and rule names; subclasses list the
 * conditions satisfied and the actions fired. Unlike the action and condition details, this
 * constructor accepts null for every name.
 */
package com.melsanix.qrules.eventdetails;

public abstract class DTEventDetail extends AbstractEventDetails
{
	protected String projectName;

	protected String rulesetName;

	protected String decisionTableName;

	protected String ruleName;


	public DTEventDetail(String projectName, String rulesetName,
						  String decisionTableName, String ruleName)
	{
		this.projectName=projectName;
		this.rulesetName=rulesetName;
		this.decisionTableName=decisionTableName;
		this.ruleName=ruleName;
	}
	public String getDecisionTableName()
	{
		return this.decisionTableName;
	}

	public abstract ActionEventDetail[] getFiredActionsOfDecsionTable();

	public String getProjectName()
	{
		return this.projectName;
	}

	public String getRuleName()
	{
		return this.ruleName;
	}

	public String getRulesetName()
	{
		return this.rulesetName;
	}

	public abstract ConditionEventDetail[] getSatisfiedConditionsOfDecisionTable();

}
