/*
 * Fans rule events, both firing and mutex suppression, out to every registered BvRuleListener, and
 * is itself one. Add and remove replace the array instead of editing it, so each dispatch loop
 * works on a snapshot of the field. A listener that throws stops delivery to the rest.
 */
package com.melsanix.qrules.network1.event1.dispatcher1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network1.event1.BvMutexEvent;
import com.melsanix.qrules.network1.event1.BvRuleEvent;
import com.melsanix.qrules.network1.event1.BvRuleListener;

public class BvRuleEventDispatcher implements BvRuleListener {

	private static Logger ruleLogger = LogManager.getLogger(BvRuleEventDispatcher.class);
	public BvRuleListener[] rListeners;

	public BvRuleEventDispatcher() {
		rListeners = new BvRuleListener[0];
	}

	/**
	 * A null listener is rejected with IllegalArgumentException. Duplicates are kept, so a
	 * listener added twice gets each event twice.
	 */
	public synchronized void add(BvRuleListener rListener) {
		if ( rListener == null ) {
			throw new IllegalArgumentException("Listener can not be null");
		} else {
			int oCount = rListeners.length;
			if (oCount > 0 ) {
				BvRuleListener[] temp = new BvRuleListener[oCount + 1];
				System.arraycopy(rListeners, 0, temp, 0, oCount);
				temp[oCount] = rListener;
				rListeners = temp;
			} else {
				rListeners = new BvRuleListener[] { rListener};
			}
		}
	}

	public void afterFiringRule(BvRuleEvent event) {
		// The local copy keeps this loop on the array as it was at entry, even if add or remove
		// runs meanwhile.
		BvRuleListener[] listeners = rListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].afterFiringRule(event);
		}
	}

	public void beforeFiringRule(BvRuleEvent event) {
		BvRuleListener[] listeners = rListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].beforeFiringRule(event);
		}
	}

	public void clear() {
		rListeners = new BvRuleListener[0];
	}

	/**
	 * Removes at most one entry, searching from the end so the newest equal registration goes.
	 * Null or unknown listeners are ignored.
	 */
	public synchronized void remove(BvRuleListener rListener) {
		if (rListener == null) {
			return;
		}

		int matchIndex = -1;

		for (int i = rListeners.length-1; i >= 0; i--) {
			if (rListeners[i].equals(rListener)) {
				matchIndex = i;
				break;
			}
		}

		// If listener is registered to this source
		if (matchIndex != -1) {
			// Example: with two listeners and a match at index 0, tmp has length 1. The first copy
			// moves nothing, and the second moves old index 1 into tmp[0].
			BvRuleListener[] tmp = new BvRuleListener[rListeners.length - 1];

			//Copy the list up to index
			System.arraycopy(rListeners, 0, tmp, 0, matchIndex);

			//Copy from one past the index, up to the end of tmp.
			//(Effectively, this skips over the object at index)
			if (matchIndex < tmp.length) {
				System.arraycopy(	rListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex );
			}

			rListeners = tmp;
			}
	}

	/**
	 * Suppression events go to the same listener array as firing events, in registration order.
	 */
	public void ruleSuppresedByMutex(BvMutexEvent event) {
		BvRuleListener[] listeners = rListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].ruleSuppresedByMutex(event);
		}
	}
	    /**
	     * Appends each listener's own string and a space between the fixed label and the closing
	     * bracket.
	     */
	    public String toString() {
	        StringBuffer sb = new StringBuffer();
	        sb.append("ConditionDispatcher [ ");
	        for (int i = 0; i < rListeners.length; i++) {
	            sb.append(rListeners[i]);
	            sb.append(" ");
	        }
	        sb.append("]");
	        return sb.toString();	    }
}
