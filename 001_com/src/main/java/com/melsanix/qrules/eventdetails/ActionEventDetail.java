/*
 * Holds the identity of a fired rule action (project, ruleset and rule names) plus the action
 * text, for subclasses that describe specific kinds of action.
 */
package com.melsanix.qrules.eventdetails;

public abstract class ActionEventDetail extends AbstractEventDetails
{
	protected String projectName;

	protected String rulesetName;

	protected String ruleName;

	protected String actionString;

	/**
	 * Project, ruleset and rule names must be non-null, or IllegalArgumentException is thrown
	 * before any field is set. actionString may be null.
	 */
	public ActionEventDetail(String projectName, String rulesetName, String ruleName, String actionString)
	{
		if(projectName==null)
		{
			throw new IllegalArgumentException("project name can not be null");
		}
		if(rulesetName==null)
		{
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if(ruleName==null)
		{
			throw new IllegalArgumentException("Rule name can not be null");
		}
		this.projectName=projectName;
		this.rulesetName=rulesetName;
		this.ruleName=ruleName;
		this.actionString=actionString;
	}
	public String getActionString()
	{
		return this.actionString;
	}

	public String getProjectName()
	{
		return this.projectName;
	}

	public String getRuleName()
	{
		return ruleName;
	}

	public String getRulesetName()
	{
		return this.rulesetName;
	}
}
