package com.melsanix.qrules.network.event.dispatcher;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.network.event.ConditionListener;

/**
 * An object that completely dispatches all a condition's constituent events to
 * a set of registered listeners.
 *
 */
public class ConditionEventDispatcher implements ConditionListener
{
	private static Logger logger = LogManager.getLogger(ConditionEventDispatcher.class);
	public ConditionListener[] cListeners = new ConditionListener[0];

	/**
	 * Copy-on-write append: the array is never modified in place, so the unsynchronized dispatch
	 * loops see either the old or the new array. Null is rejected here rather than failing later
	 * during dispatch.
	 */
	public synchronized void add(ConditionListener cListener) 
	{

		if (cListener == null) 
		{
			throw new IllegalArgumentException("Listener can not be null");
		}

		// Append the given conditionListener to the internal list
		int oCount = cListeners.length;
		if (oCount > 0) {
			// Adding a new conditionListener to an existing list
			ConditionListener[] temp = new ConditionListener[oCount + 1];
			System.arraycopy(cListeners, 0, temp, 0, oCount);
			temp[oCount] = cListener;
			cListeners = temp;
		} 
		else 
		{
			// No existing list of conditionListeners
			cListeners = new ConditionListener[] { cListener };
		}
	}

	/**
	 * Unregisters all listeners.
	 */
	public void clear() 
	{
		// Not synchronized, so a concurrent add may be lost if it reads the old array before this
		// assignment.
		cListeners = new ConditionListener[0];
	}

	/**
	 * Any exception from a listener is printed and swallowed, so the caller never sees it, but
	 * listeners after the failing one are skipped for this event.
	 */
	public void conditionNotSatisfied(ConditionEvent event)
	{
		try 
		{
			ConditionListener[] snapshot = cListeners;
			for (int i = 0; i < snapshot.length; i++) 
			{
				snapshot[i].conditionNotSatisfied(event);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void conditionSatisfied(ConditionEvent event) 
	{
		try
		{
			ConditionListener[] snapshot = cListeners;
			for (int i = 0; i < snapshot.length; i++) 
			{
				snapshot[i].conditionSatisfied(event);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Null is silently ignored. Only the last matching occurrence is removed, found by equals; an
	 * unknown listener leaves the array unchanged.
	 */
	public synchronized void remove(ConditionListener cListener) 
	{
		if (cListener == null) 
		{
			return;
		}

		// Search for the given object and remove it from the internal list
		int matchIndex = -1;
		for (int i = cListeners.length - 1; i >= 0; i--) 
		{
			if (cListeners[i].equals(cListener)) 
			{
				matchIndex = i;
				break;
			}
		}

		if (matchIndex != -1)
		{
			// One of objects found, don't worry if other occurrences
			// are not found.
			ConditionListener[] tmp = new ConditionListener[cListeners.length - 1];
			System.arraycopy(cListeners, 0, tmp, 0, matchIndex);
			if (matchIndex < tmp.length) 
			{
				// For length 4 and match 1, tmp has length 3 and elements 2..3 shift into slots
				// 1..2.
				System.arraycopy(cListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex);
			}

			// Replace existing array
			cListeners = tmp;
		}
	}

	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ConditionDispatcher [ ");
		for (int i = 0; i < cListeners.length; i++)
		{
			sb.append(cListeners[i]);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}
}
