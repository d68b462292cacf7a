/*
 * Counts how often rules fired, grouped by ruleset, and answers lookups by rule name.
 * rulesetVsRulesFired maps each ruleset name to an inner Map from rule name to Counter. The three
 * methods here only read it, so it must be filled by code elsewhere before they return anything
 * other than 0 or empty.
 */
package com.melsanix.qrules.engine;

import com.melsanix.qrules.util.Counter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RuleStatistics implements Serializable
{
	protected Map rulesetVsRulesFired = new HashMap(5);

	/**
	 * Scans the inner maps in HashMap order and returns the count from the first one that holds
	 * the rule. A rule name used in two rulesets gives one of their counts, not the sum. Returns 0
	 * if no ruleset holds the rule.
	 */
	public int getFiredRuleCount(String rulename)
	{
		Iterator it =rulesetVsRulesFired.values().iterator();
		Map temp = null;
		Counter counter;
		while(it.hasNext())
		{
			temp=(Map)it.next();
			counter=(Counter)temp.get(rulename);
			if(counter!=null)
			{
				return counter.getCount();
			}
		}
		return 0;
	}

	public int getFiredRuleCount(String rulesetName,String ruleName)
	{
		Map temp = (Map)this.rulesetVsRulesFired.get(rulesetName);
		if(temp!=null)
		{
			Counter counter = (Counter)temp.get(ruleName);
			if(counter!=null)
			{
				return counter.getCount();
			}
		}
		return 0;
	}

	/**
	 * Returns the rule names recorded for the ruleset, in no set order. An unknown ruleset gives
	 * an empty array rather than null.
	 */
	public String[] getRulesFired(String rulesetName)
	{
		Map temp = (Map)this.rulesetVsRulesFired.get(rulesetName);
		if(temp==null)
		{
			return new String[0];
		}
		else
		{
			Set keys = temp.keySet();
			String rulenames[] = (String[])keys.toArray(new String[]{});
			return rulenames;
		}
	}


}
