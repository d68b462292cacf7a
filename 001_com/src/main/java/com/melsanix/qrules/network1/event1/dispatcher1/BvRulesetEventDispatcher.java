/*
 * Fans ruleset invocation events out to every registered BvRulesetListener, and is itself one. The
 * listener array is private and is replaced, never edited, by add and remove. Each dispatch loop
 * therefore iterates a stable snapshot, and an exception from a listener ends delivery for that
 * event.
 */
package com.melsanix.qrules.network1.event1.dispatcher1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network1.event1.BvRulesetEvent;
import com.melsanix.qrules.network1.event1.BvRulesetListener;

public class BvRulesetEventDispatcher implements BvRulesetListener {

	private static Logger rulesetLogger = LogManager.getLogger(BvRulesetEventDispatcher.class);
	/**
	 * Never null: it starts empty, and clear resets it to an empty array.
	 */
	private BvRulesetListener[] rulesetListeners;

	public BvRulesetEventDispatcher() {
		rulesetListeners = new BvRulesetListener[0];
	}

	/**
	 * A null listener is rejected with IllegalArgumentException. Duplicates are kept in
	 * registration order.
	 */
	public synchronized void add(BvRulesetListener rListener) {
		if ( rListener == null ) {
			throw new IllegalArgumentException("Listener can not be null");
		} else {
			int oCount = rulesetListeners.length;
			if (oCount > 0 ) {
				BvRulesetListener[] temp = new BvRulesetListener[oCount + 1];
				System.arraycopy(rulesetListeners, 0, temp, 0, oCount);
				temp[oCount] = rListener;
				rulesetListeners = temp;
			} else {
				rulesetListeners = new BvRulesetListener[] { rListener };
			}
		}
	}

	public void afterInvokingRuleset(BvRulesetEvent event) {
		// Listeners are called in the order they were added, over the array read at entry.
		BvRulesetListener[] listeners = rulesetListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].afterInvokingRuleset(event);
		}
	}

	public void beforeInvokingRuleset(BvRulesetEvent event) {
		BvRulesetListener[] listeners = rulesetListeners;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].beforeInvokingRuleset(event);
		}
	}

	public void clear() {
		rulesetListeners = new BvRulesetListener[0];
	}

	/**
	 * Removes only the last entry equal to the argument. A null or unregistered listener leaves
	 * the array unchanged.
	 */
	public synchronized void remove(BvRulesetListener rListener) {
		if (rListener == null) {
			return;
		}

		int matchIndex = -1;

		for (int i = rulesetListeners.length-1; i >= 0; i--) {
			if (rulesetListeners[i].equals(rListener)) {
				matchIndex = i;
				break;
			}
		}

		// If listener is registered to this source
		if (matchIndex != -1) {
			// Example: with one listener that matches, tmp has length 0. Both copies move nothing,
			// so the field becomes an empty array.
			BvRulesetListener[] tmp = new BvRulesetListener[rulesetListeners.length - 1];

			//Copy the list up to index
			System.arraycopy(rulesetListeners, 0, tmp, 0, matchIndex);

			//Copy from one past the index, up to the end of tmp.
			//(Effectively, this skips over the object at index)
			if (matchIndex < tmp.length) {
				System.arraycopy(rulesetListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex );
			}

			rulesetListeners = tmp;
		}
	}

	/**
	 * With no listeners the output is the label followed by "[ ]".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ConditionDispatcher [ ");
		for (int i = 0; i < rulesetListeners.length; i++) {
			sb.append(rulesetListeners[i]);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}
}
