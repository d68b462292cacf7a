package com.melsanix.qrules.debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* This will contain a list FiringQueueEntry for each ruleset
 *
*/
public class FiringQueue implements Serializable
{
	/**
	 * Stays null until setRulesetName is called.
	 */
	private String rulesetName;
	
	
	/**
	 * Entries keep the order in which add was called.
	 */
	private List entries;
	
	public FiringQueue()
	{
		entries = new ArrayList ();
	}
	
	public void setRulesetName (String rulesetName)
	{
		this.rulesetName = rulesetName;
	}
	
	public void add (FiringQueueEntry entry)
	{
		entries.add (entry);
	}
	
	/**
	 * Returns the name of the Ruleset that this FiringQueue was created.
	 *
	 * @return Name of the Ruleset
	 */
	public String getRulesetName()
	{
		return rulesetName;
	}
	
	/**
	 * Returns the entries of all <code>Rule</code> objects 
	 * whose condition is <code>true</code> at any given point
	 *
	 * @return List of <code>FiringQueueEntry</code>
	 *         or an empty <code>List</code>  
	 * @see FiringQueueEntry
	 */
	public List getSatisfiedRules()
	{
		// Returns the live list, not a copy, so changes made through it change this queue. It is
		// never null.
		return entries;
	}		
	
}
