package com.melsanix.qrules.rete;

import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.TimeDuration;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * IRete is a common interface to interact with Rete and BvRete.
 */
public interface IRete {

	/**
	 * Asserts the any-object Rete facts into the
	 * <code>WorkingMemory</code>.
	 */
	public void assertAnyObjectReteFacts() throws RuleException;
	
	/**
	 * Asserts a single object into the <code>WorkingMemory</code>.
	 * @param fact Object to add.
	 * @return factId associated with the fact.
	 */
	public int assertFact(Object fact) throws RuleException;

	/**
	 * Asserts a set of objects in the <code>WorkingMemory</code>.
	 * @param facts Collection of objects to add.
	 */
	public void assertFacts(Collection facts) throws RuleException;

	/**
	 * Invoke the rules in the network.
	 * @return Return code.
	 * @throws RuleException Thrown during execution of the rules.
	 */
	public int fireRules() throws RuleException;
	
	/**
	 * Returns the objects asserted while firing the rules that are to be
	 * returned to the caller.
	 * @return <code>List</code> of asserted objects.
	 */
	public List getAssertedObjectsToBeReturned();

	/**
	 * A record of the rules that fired in the previous rule firing cycle.
	 * @return A <code>Map</code> describing the fired rules.
	 */
	public Map getFiringStatistics();

	/**
	 * Returns the date set for invocation of this <code>Rete</code>
	 * instance.
	 * @return Date for invocation.
	 */
	public Calendar getInvocationDate() throws RuleException;

	/**
	 * Returns an object containing the satisfied rules and fired rules.
	 * @return ProfilerResult
	 */
	public ProfilerResult getProfilerResult();

	/**
	 * Getter method.
	 * @return <code>Ruleset</code> instance.
	 */
	public Ruleset getRuleset();
	
	/**
	 * If the ruleset has been invoked with a range, this API
	 * returns the time frame, i.e. starting and ending date time.
	 * @return <code>TimeDuration</code> with start and end date time of
	 * the effective duration.
	 */
	public TimeDuration getRulesetEffectiveDuration();

	/**
	 * Returns the name of all the variables that have been declared for this
	 * ruleset.
	 * @return Variable names.
	 */
	public String[] getVariableNames() throws RuleException;
	
	/**
	 * Returns the value represented by the variable with the
	 * specified name.
	 * @param varName Name of the variable.
	 * @return <code>Object</code> representing the value of a variable.
	 * @throws IllegalArgumentException, No variable exists with the specified
	 * name.
	 */
	public Object getVariableValue(String varName);
	
	/**
	 * Clears the fact base and the statistics.
	 */
	public void reset() throws RuleException;

	/**
	 * Reset the profiler wrapped with this rete instance.
	 */
	public void resetProfiler();
	
	/**
	 * Resets the variable store to have the initial default values.
	 * @param flag If <b>true</b> resets variable values. 
	 */
	public void resetVariableStoreAlso(boolean flag);
	
	/**
	 * Retract a fact from the <code>WorkingMemory</code>.
	 * @param factId Fact identifier.
	 */
	public void retractFact(int factId) throws RuleException;

	/**
	 * Set event details.
	 * @param eventDetails <code>EventDetails</code> instance to be set.
	 */
	public void setEventDetails(EventDetails eventDetails) ;
	
	/**
	 * Set the date for invocation of this <code>Rete</code> instance.
	 * @param date Invocation date to set.
	 * @throws RuleException Thrown if unable to set invocation date.
	 */
	public void setInvocationDate(Calendar date) throws RuleException;

	/**
	 * Set the value represented by a variable with the specified name.
	 * @param varName Name of the variable.
	 * @param newObject Object to set as the value of the variable.
	 * @throws RuleException Thrown if unable to set the value.
	 */
	public void setVariableValue(String varName, Object newObject)
																  throws RuleException;
}
