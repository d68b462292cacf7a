/*
 * Wraps a single Rete and exposes it as an IRete by forwarding each call. Where the two APIs
 * differ, it adapts them: fireRules runs the engine and returns a constant code, variable values
 * are unwrapped from or wrapped into Value objects, and setting event details takes three engine
 * calls.
 */
package com.melsanix.qrules.rete;

import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.Rete;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.TimeDuration;
import com.melsanix.qrules.util.Value;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An adapter class for the Rete class which also allows Rete to
 * implement the IRete's interface.
 */
public class ReteAdapter implements IRete
{
	private Rete rete;

	/**
	 * Creates an instance of this class.
	 * @param rete The <code>Rete</code> instance that this instance
	 * will wrap.
	 */
	public ReteAdapter(Rete rete)
	{
		// Rejecting null here lets every later method dereference rete without a check.
		if (rete == null)
		{
			throw new IllegalArgumentException("rete must not be null");
		}

		this.rete = rete;
	}

	public void assertAnyObjectReteFacts() throws RuleException
	{
		this.rete.assertAnyObjectReteFacts();
	}

	public int assertFact(Object factObject) throws RuleException
	{
		return this.rete.assertFact(factObject);
	}

	public void assertFacts(Collection facts) throws RuleException
	{
		// Facts are asserted one at a time in iterator order and their ids are discarded; if one
		// assert throws, the facts asserted before it stay in memory.
		Iterator iterator = facts.iterator();
		while (iterator.hasNext())
		{
			Object ob = iterator.next();
			this.rete.assertFact(ob);
		}
	}

	public int fireRules() throws RuleException
	{
		// Returns 1 for every run that completes without throwing; failures come back only as a
		// RuleException.
		this.rete.run();
		return 1;
	}

	public List getAssertedObjectsToBeReturned()
	{
		return this.rete.getNewlyAssertedObjects();
	}

	public Map getFiringStatistics()
	{
		return this.rete.getLatestActivationsFired();
	}

	public Calendar getInvocationDate() throws RuleException
	{
		return this.rete.getInvocationDate();
	}

	public ProfilerResult getProfilerResult()
	{
		return this.rete.getProfilerResult();
	}

	public Ruleset getRuleset()
	{
		return this.rete.getRuleset();
	}

	public TimeDuration getRulesetEffectiveDuration()
	{
		return this.rete.getRulesetEffectiveDuration();
	}

	public String[] getVariableNames()
	{
		return this.rete.getVariableNames();
	}

	public Object getVariableValue(String varName)
	{
		// An unknown name throws IllegalArgumentException, while a known variable with no actual
		// value returns null; the initial value is not consulted.
		Variable variable = this.rete.getVariable(varName);
		if (variable != null)
		{
			Value value = variable.getActualValue();
			if (value != null)
			{
				return value.referenceValue();
			}

			return null;
		}
		else
		{
			throw new IllegalArgumentException("No variable found with name: "
				+ varName);
		}
	}

	public void reset() throws RuleException
	{
		this.rete.reset();
	}

	public void resetProfiler()
	{
		this.rete.resetProfiler();
	}

	public void resetVariableStoreAlso(boolean flag)
	{
		this.rete.resetVariableStoreAlso(flag);
	}

	public void retractFact(int factId) throws RuleException
	{
		this.rete.retractFact(factId);
	}

	public void setEventDetails(EventDetails eventDetails)
	{
		// The dispatcher is cleared and the listeners are adjusted to the new details before the
		// details are added.
		this.rete.clearDispatcher();
		this.rete.adjustListeners(eventDetails);
		this.rete.addEventDetails(eventDetails);
	}

	public void setInvocationDate(Calendar calendar) throws RuleException
	{
		this.rete.setInvocationDate(calendar);
	}

	public void setVariableValue(String varName, Object newObject)
		throws RuleException
	{
		Variable var = this.rete.getVariable(varName);
		if (var == null)
		{
			// A missing variable is reported here as a RuleException, whereas getVariableValue
			// throws IllegalArgumentException.
			throw new RuleException("No such variable " + varName + " .");
		}
		// The object is wrapped in a Value; any exception from the setter becomes a RuleException
		// with the same message and the original as its cause.
		Value value = new Value(newObject);
		try
		{
			var.setActualValue(value);
		}
		catch(Exception anye)
		{
			throw new RuleException(anye.getMessage(), anye);
		}
	}
}
