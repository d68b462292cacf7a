/*
 * Relays rule firing and mutex-suppression events to the registered rule listeners, in
 * registration order. The listeners live in a copy-on-write array that the synchronized add and
 * remove methods replace whole, so dispatch needs no lock. An exception from one listener
 * propagates out and skips the remaining listeners.
 */
package com.melsanix.qrules.network.event.dispatcher;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network.event.MutexEvent;
import com.melsanix.qrules.network.event.RuleEvent;
import com.melsanix.qrules.network.event.RuleListener;

public class RuleEventDispatcher implements RuleListener
{
	private static Logger logger = LogManager.getLogger(RuleEventDispatcher.class);
	public RuleListener[] rListeners = new RuleListener[0];

	public void afterFiringRule(RuleEvent event)
	{
		// The local copy keeps the loop on one array even if add or remove swaps the field during
		// dispatch.
		RuleListener[] listeners = rListeners;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].afterFiringRule(event);
		}
	}

	public void beforeFiringRule(RuleEvent event)
	{
		RuleListener[] listeners = rListeners;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].beforeFiringRule(event);
		}
	}

	public void clear()
	{
		// A fresh empty array is swapped in. Loops already running on the old array finish over
		// it.
		rListeners = new RuleListener[0];
	}

	public synchronized void add(RuleListener rListener) 
	{

		if (rListener == null) 
		{
			throw new IllegalArgumentException("Listener can not be null");
		}

		// Append the given ruleListener to the internal list
		int oCount = rListeners.length;
		// The new array is one slot longer, and the new listener goes last, so it is called after
		// all existing listeners.
		if (oCount > 0) 
		{
			// Adding a new ruleListener to an existing list
			RuleListener[] temp = new RuleListener[oCount + 1];
			System.arraycopy(rListeners, 0, temp, 0, oCount);
			temp[oCount] = rListener;
			rListeners = temp;
		} 
		else 
		{
			// No existing list of ruleListeners
			rListeners = new RuleListener[] { rListener };
		}
	}

	public synchronized void remove(RuleListener rListener) 
	{
		if (rListener == null) 
		{
			return;
		}

		// Search for the given object and remove it from the internal list
		int matchIndex = -1;
		// The search uses equals and runs from the end, so only the last matching duplicate is
		// removed. A listener that was never added leaves the array unchanged.
		for (int i = rListeners.length - 1; i >= 0; i--) 
		{
			if (rListeners[i].equals(rListener)) 
			{
				matchIndex = i;
				break;
			}
		}

		if (matchIndex != -1)
		{
			// One of objects found, don't worry if other occurrences are not
			// found.
			RuleListener[] tmp = new RuleListener[rListeners.length - 1];
			// Worked example: removing B from [A,B,C] finds matchIndex 1. This line copies A, and
			// the next copy moves the one element after B, giving [A,C].
			System.arraycopy(rListeners, 0, tmp, 0, matchIndex);
			if (matchIndex < tmp.length) 
			{
				System.arraycopy(rListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex);
			}

			// Replace existing array
			rListeners = tmp;
		}
	}

	public void ruleSuppresedByMutex(MutexEvent event) 
	{

		// Uses the same snapshot pattern as the firing events.
		RuleListener[] listeners = rListeners;
		for (int i = 0; i < listeners.length; i++) 
		{
			listeners[i].ruleSuppresedByMutex(event);
		}
	}

	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ConditionDispatcher [ ");
		for (int i = 0; i < rListeners.length; i++) 
		{
			sb.append(rListeners[i]);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}
	
}
