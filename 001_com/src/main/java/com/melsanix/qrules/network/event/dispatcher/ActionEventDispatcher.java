/*
 * Passes each action event and decision-table evaluation to every registered listener, in the
 * order the listeners were added. The listener array is copy-on-write: the synchronized add and
 * remove methods build a new array and swap the field, so dispatch takes no lock. No dispatch
 * method catches exceptions, so a listener that throws stops delivery to the listeners after it.
 */
package com.melsanix.qrules.network.event.dispatcher;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network.event.ActionEvent;
import com.melsanix.qrules.network.event.ActionListener;
import com.melsanix.qrules.network.event.DecisionTableEvents;

public class ActionEventDispatcher implements ActionListener
{
	private static Logger logger = LogManager.getLogger(ActionEventDispatcher.class);
	public ActionListener[] aListeners = new ActionListener[0];

	public void afterFiringAction(ActionEvent event)
	{
		// Reading the field once gives a snapshot. A concurrent add or remove replaces the array
		// rather than editing it, so this loop never sees a half-changed list.
		ActionListener[] listeners = aListeners;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].afterFiringAction(event);
		}
	}

	public void beforeFiringAction(ActionEvent event)
	{
		ActionListener[] listeners = aListeners;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].beforeFiringAction(event);
		}
	}

	public void clear()
	{
		aListeners = new ActionListener[0];
	}

	public void decisionTableEvaluated(DecisionTableEvents events)
	{
		ActionListener[] listeners = aListeners;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].decisionTableEvaluated(events);
		}
	}

	/**
	 * Null is rejected. The same listener may be added more than once, and it is then called once
	 * per registration.
	 */
	public synchronized void add(ActionListener aListener)
	{

		if (aListener == null)
		{
			throw new IllegalArgumentException("Listener can not be null");
		}

		// Append the given actionListener to the internal list
		int oCount = aListeners.length;
		if (oCount > 0)
		{
			// Adding a new actionListener to an existing list
			ActionListener[] temp = new ActionListener[oCount + 1];
			System.arraycopy(aListeners, 0, temp, 0, oCount);
			temp[oCount] = aListener;
			aListeners = temp;
		}
		else
		{
			// No existing list of actionListeners
			aListeners = new ActionListener[] { aListener };
		}
	}

	public synchronized void remove(ActionListener aListener)
	{
		if (aListener == null)
		{
			return;
		}

		// Search for the given object and remove it from the internal list
		int matchIndex = -1;
		// The scan runs from the end, so when a listener appears more than once, the most recently
		// added entry that is equal to it is the one removed.
		for (int i = aListeners.length - 1; i >= 0; i--)
		{
			if (aListeners[i].equals(aListener))
			{
				matchIndex = i;
				break;
			}
		}

		// If no entry matches, the array is left as it was.
		if (matchIndex != -1)
		{

			// One of objects found, don't worry if other occurrences are not
			// found.
			ActionListener[] tmp = new ActionListener[aListeners.length - 1];
			System.arraycopy(aListeners, 0, tmp, 0, matchIndex);
			// The tail copy is skipped when the match was the last slot. For example, removing C
			// from [A,B,C] gives matchIndex 2 and tmp length 2, so there is nothing after it to
			// copy.
			if (matchIndex < tmp.length)
			{
				System.arraycopy(aListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex);
			}

			// Replace existing array
			aListeners = tmp;
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ConditionDispatcher [ ");
		for (int i = 0; i < aListeners.length; i++)
		{
			sb.append(aListeners[i]);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}

}
