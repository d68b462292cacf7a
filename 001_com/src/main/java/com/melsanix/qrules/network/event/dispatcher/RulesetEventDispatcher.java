package com.melsanix.qrules.network.event.dispatcher;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network.event.RulesetEvent;
import com.melsanix.qrules.network.event.RulesetListener;

/**
 * An object that completely dispatches all a ruleset's constituent events to
 * a set of registered listeners.
 *
 */
public class RulesetEventDispatcher implements RulesetListener
{
	private static Logger logger = LogManager.getLogger(RulesetEventDispatcher.class);
	/**
	 * Unlike the other dispatchers this array is private, so it changes only through add, remove
	 * and clear.
	 */
	private RulesetListener[] rulesetListeners = new RulesetListener[0];

	/**
	 * Listeners are called in registration order; an exception from one leaves later listeners
	 * unnotified and reaches the caller.
	 */
	public void afterInvokingRuleset(RulesetEvent event)
	{
		RulesetListener[] listeners = rulesetListeners;
		for (int i = 0; i < listeners.length; i++) 
		{
			listeners[i].afterInvokingRuleset(event);
		}
	}

	public void beforeInvokingRuleset(RulesetEvent event) 
	{
		RulesetListener[] listeners = rulesetListeners;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].beforeInvokingRuleset(event);
		}
	}

	/**
	 * Unsynchronized replacement; racing with add may drop the newly added listener.
	 */
	public void clear() 
	{
		rulesetListeners = new RulesetListener[0];
	}

	/**
	 * Appends by copying into a new array one slot longer, so an iteration already holding the old
	 * array is unaffected. Null throws IllegalArgumentException.
	 */
	public synchronized void add(RulesetListener rListener) 
	{

		if (rListener == null)
		{
			throw new IllegalArgumentException("Listener can not be null");
		}

		// Append the given rulesetListener to the internal list
		int oCount = rulesetListeners.length;
		if (oCount > 0) 
		{
			// Adding a new rulesetListener to an existing list
			RulesetListener[] temp = new RulesetListener[oCount + 1];
			System.arraycopy(rulesetListeners, 0, temp, 0, oCount);
			temp[oCount] = rListener;
			rulesetListeners = temp;
		} 
		else 
		{
			// No existing list of rulesetListeners
			rulesetListeners = new RulesetListener[] { rListener };
		}
	}

	/**
	 * Null is ignored; a listener not present, found by equals, changes nothing.
	 */
	public synchronized void remove(RulesetListener rListener)
	{
		if (rListener == null)
		{
			return;
		}

		// Search for the given object and remove it from the internal list
		int matchIndex = -1;
		// Iterates from the end so that, with duplicates, the latest registration is dropped
		// first.
		for (int i = rulesetListeners.length - 1; i >= 0; i--) 
		{
			if (rulesetListeners[i].equals(rListener))
			{
				matchIndex = i;
				break;
			}
		}

		if (matchIndex != -1)
		{
			// One of objects found, don't worry if other occurrences are not
			// found.
			RulesetListener[] tmp = new RulesetListener[rulesetListeners.length - 1];
			System.arraycopy(rulesetListeners, 0, tmp, 0, matchIndex);
			// With length 1 and match 0, tmp is empty and this copy is skipped.
			if (matchIndex < tmp.length)
			{
				System.arraycopy(rulesetListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex);
			}

			// Replace existing array
			rulesetListeners = tmp;
		}
	}

	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ConditionDispatcher [ ");
		for (int i = 0; i < rulesetListeners.length; i++)
		{
			sb.append(rulesetListeners[i]);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}
}
