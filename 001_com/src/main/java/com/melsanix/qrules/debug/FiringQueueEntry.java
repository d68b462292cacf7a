package com.melsanix.qrules.debug;

import java.io.Serializable;

/**
 * Priorities are kept as strings and are never parsed or compared here.
 */
public class FiringQueueEntry implements Serializable
{
	private String priority;
	private String subPriority;
	private String ruleName;
	/**
	 * The constructor always overwrites this default, possibly with null.
	 */
	private String triggeringObject = "";
	
	/**
	 * Constructor 
	 *
	 * @param ruleName Name of the satisfied rule
	 * @param priority Priority of the satisfied rule
	 * @param subPriority subPriority of the satisfied rule
	 * @param triggeringObject Object that caused the state of this rule to change
	 */
	public FiringQueueEntry (String ruleName, String priority, String subPriority, String triggeringObject)
	{
		this.ruleName = ruleName;
		this.priority = priority;
		this.subPriority = subPriority;
		this.triggeringObject = triggeringObject;
	}	
	
	/**
	 * Returns the priority of the rule
	 *
	 * @return Priority of the rule
	 * @see com.melsanix.qrules.rule.Rule
	 */
	public String getPriority()
	{
		return priority;
	}
	
	/**
	 * Returns the name of the rule
	 *
	 * @return Name of the rule
	 * @see com.melsanix.qrules.rule.Rule
	 */
	public String getRuleName()
	{
		return ruleName;
	}
	
	/**
	 * Returns the sub priority of the rule
	 *
	 * @return Sub priority of the rule
	 * @see com.melsanix.qrules.rule.Rule
	 */
	public String getSubPriority()
	{
		return subPriority;
	}
	
	/**
	 * Returns a serialized String representation of the object that changed the state
	 * of this Rule <code>Condition</code>
	 *
	 * @return serialized string representation of the OM object that triggered the state change 
	 * in the rule
	 */
	public String getTriggeringObject()
	{
		return triggeringObject;
	}
	
	private void setPriority(String priority)
	{
		this.priority = priority;
	}
	
	/**
	 * Only the rule name and the triggering object can be changed publicly; the priorities are
	 * fixed after construction.
	 */
	public void setRuleName(String ruleName)
	{
		this.ruleName = ruleName;
	}
	
	private void setSubPriority(String subPriority)
	{
		this.subPriority = subPriority;
	}
	
	/**
	 * Sets the serialized OM String of the object that triggered the state change.
	 *
	 * @param serializedObject serialized string representation of the OM Object that triggered the state change
	 */
	public void setTriggeringObject(String serializedObject)
	{
		this.triggeringObject = serializedObject;
	}	
}
