/*
 * Fans action events out to every registered BvActionListener, and is itself a BvActionListener,
 * so it can be used wherever one listener is expected. Add and remove build a new array and
 * replace the field instead of editing the old array, so each dispatch method loops over a
 * snapshot of the field.
 */
package com.melsanix.qrules.network1.event1.dispatcher1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network1.event1.BvActionEvent;
import com.melsanix.qrules.network1.event1.BvActionListener;
import com.melsanix.qrules.network1.event1.BvDecisionTableEvents;

public class BvActionEventDispatcher implements BvActionListener {

	private static Logger actionLogger = LogManager.getLogger(BvActionEventDispatcher.class);
	public BvActionListener[] aListeners;

	public BvActionEventDispatcher() {
		aListeners = new BvActionListener[0];
	}

	/**
	 * A null listener is rejected with IllegalArgumentException. Duplicates are kept, so a
	 * listener added twice is called twice for each event.
	 */
	public synchronized void add(BvActionListener aListener) {
		if ( aListener == null ) {
			throw new IllegalArgumentException("Listener can not be null");
		} else {
			int oCount = aListeners.length;
			if (oCount > 0 ) {
				BvActionListener[] temp = new BvActionListener[oCount + 1];
				System.arraycopy(aListeners, 0, temp, 0, oCount);
				temp[oCount] = aListener;
				aListeners = temp;
			} else {
				aListeners = new BvActionListener[] { aListener};
			}
		}
	}

	/**
	 * An exception thrown by a listener leaves this method, and the listeners after it do not
	 * receive the event.
	 */
	public void afterFiringAction(BvActionEvent event) {
		// Because the loop reads a local copy of the reference, a listener added or removed while
		// it runs does not change which listeners this event reaches.
		BvActionListener[] listeners = aListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].afterFiringAction(event);
		}
	}

	public void beforeFiringAction(BvActionEvent event) {
		BvActionListener[] listeners = aListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].beforeFiringAction(event);
		}
	}

	public void clear() {
		aListeners = new BvActionListener[0];
	}

	public void decisionTableEvaluated(BvDecisionTableEvents events) {
		BvActionListener[] listeners = aListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].decisionTableEvaluated(events);
		}
	}

	/**
	 * Removes at most one entry. The search runs from the end, so the latest registration of an
	 * equal listener is the one removed. A null or unregistered listener is ignored.
	 */
	public synchronized void remove(BvActionListener aListener) {
		if (aListener == null) {
			return;
		}

		int matchIndex = -1;

		for (int i = aListeners.length-1; i >= 0; i--) {
			if (aListeners[i].equals(aListener)) {
				matchIndex = i;
				break;
			}
		}

		// If listener is registered to this source
		if (matchIndex != -1) {
			// Example: with three listeners and a match at index 1, tmp gets length 2. The first
			// copy moves index 0, and the second moves old index 2 into tmp[1].
			BvActionListener[] tmp = new BvActionListener[aListeners.length - 1];

			//Copy the list up to index
			System.arraycopy(aListeners, 0, tmp, 0, matchIndex);

			//Copy from one past the index, up to the end of tmp.
			//(Effectively, this skips over the object at index)
			if (matchIndex < tmp.length) {
				System.arraycopy(	aListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex );
			}

			aListeners = tmp;
			}
		}
	/**
	 * Appends each listener's own string followed by a space, inside brackets after a fixed label.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ConditionDispatcher [ ");
		for (int i = 0; i < aListeners.length; i++) {
			sb.append(aListeners[i]);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();

	}
}
