/*
 * Describes one evaluated condition: its project and ruleset, the rules that share it, and whether
 * it held. Subclasses supply the comparator code and the left and right expressions. Comparator
 * codes are the ints 101 to 111 declared here. initialize builds the static compMap from display
 * names such as "Greater Than" to those codes.
 */
package com.melsanix.qrules.eventdetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ConditionEventDetail extends AbstractEventDetails
{
	protected String projectName;

	protected String rulesetName;

	protected String[] ruleNames;

	protected boolean wasSatisfied;

	/**
	 * Shared by all instances and null until initialize runs, so any lookup in it must come after
	 * that call.
	 */
	protected static Map compMap;
	public final static int EQUALS=101;

	public final static int NOT_EQUALS=102;

	public final static int GREATER_THAN = 103;

	public final static int GREATER_THAN_EQUALS=104;

	public final static int LESS_THAN=105;

	public final static int LESS_THAN_EQUALS=106;

	public final static int IN=107;

	public final static int NOT_IN=108;

	public final static int LIKE=109;

	public final static int NOT_LIKE=110;

	public final static int BETWEEN=111;

	/**
	 * Rejects null names and an empty ruleNames array, because a condition must belong to at least
	 * one rule. The array reference itself is stored, so later changes by the caller show through
	 * getNameOfRulesUsingThisCondition.
	 */
	public ConditionEventDetail(String projectName, String rulesetName,
									String[] ruleNames, boolean wasSatisfied)
	{
		if(projectName==null)
		{
			throw new IllegalArgumentException("projectName can not be null");
		}
		if(rulesetName==null)
		{
			throw new IllegalArgumentException("rulesetName can not be null");
		}
		if(ruleNames==null)
		{
			throw new IllegalArgumentException("ruleNames can not be null");
		}
		if(ruleNames.length<=0)
		{
			throw new IllegalArgumentException("Condition must belongs to some rule");
		}
		this.projectName=projectName;
		this.rulesetName=rulesetName;
		this.ruleNames=ruleNames;
		this.wasSatisfied=wasSatisfied;
	}

	/**
	 * Codes to compare against are the constants above, e.g. 103 for GREATER_THAN.
	 */
	public abstract int getComparator();

	public abstract ExpressionDetail getLeftSideValue();

	public abstract ExpressionDetail getRightSideValue();

	public String[] getNameOfRulesUsingThisCondition()
	{
		return this.ruleNames ;
	}

	public abstract List getBusinessObjectsInvolvedInCondition();

	public String getProjectName()
	{
		return this.projectName;
	}

	public String getRulesetName()
	{
		return this.rulesetName;
	}

	/**
	 * The null check makes repeated calls harmless: the first map built stays in place. Its 11
	 * entries map names like "Not In" to 108 and "Between" to 111.
	 */
	protected static void initialize()
	{
		if(compMap==null)
		{
			compMap = new HashMap(12);
			compMap.put("Equals",new Integer(ConditionEventDetail.EQUALS));
			compMap.put("Not Equals", new Integer(ConditionEventDetail.NOT_EQUALS));
			compMap.put("Greater Than", new Integer(ConditionEventDetail.GREATER_THAN));
			compMap.put("Greater Than Equals", new Integer(ConditionEventDetail.GREATER_THAN_EQUALS));
			compMap.put("Less Than", new Integer(ConditionEventDetail.LESS_THAN));
			compMap.put("Less Than Equals",new Integer(ConditionEventDetail.LESS_THAN_EQUALS));
			compMap.put("In", new Integer(ConditionEventDetail.IN));
			compMap.put("Not In", new Integer(ConditionEventDetail.NOT_IN));
			compMap.put("Like", new Integer(ConditionEventDetail.LIKE));
			compMap.put("Not Like", new Integer(ConditionEventDetail.NOT_LIKE));
			compMap.put("Between", new Integer(ConditionEventDetail.BETWEEN));
		}
	}


	public boolean wasSatisfied()
	{
		return this.wasSatisfied;
	}

}
