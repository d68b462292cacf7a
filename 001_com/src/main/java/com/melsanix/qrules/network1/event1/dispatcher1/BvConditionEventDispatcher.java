/*
 * Fans condition events out to every registered BvConditionListener, and is itself one. Add and
 * remove swap in a new array rather than changing the current one, so dispatch loops over a
 * snapshot of the field. Dispatch catches any Exception, so a failing listener never throws to the
 * caller.
 */
package com.melsanix.qrules.network1.event1.dispatcher1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.network1.event1.BvConditionListener;

public class BvConditionEventDispatcher implements BvConditionListener {

	private static Logger conditionLogger = LogManager.getLogger(BvConditionEventDispatcher.class);
	public BvConditionListener[] cListeners;

	public BvConditionEventDispatcher() {
		cListeners = new BvConditionListener[0];
	}

	/**
	 * A null listener is rejected with IllegalArgumentException. Duplicates are kept, and each
	 * copy is called once per event.
	 */
	public synchronized void add(BvConditionListener cListener) {
		if ( cListener == null ) {
			throw new IllegalArgumentException("Listener can not be null");
		} else {
			int oCount = cListeners.length;
			if (oCount > 0 ) {
				BvConditionListener[] temp = new BvConditionListener[oCount + 1];
				System.arraycopy(cListeners, 0, temp, 0, oCount);
				temp[oCount] = cListener;
				cListeners = temp;
			} else {
				cListeners = new BvConditionListener[] { cListener};
			}
		}
	}

	public void clear() {
		cListeners = new BvConditionListener[0];
	}

	public void conditionNotSatisfied(BvConditionEvent event) {
		// The try wraps the whole loop. An Exception from one listener is printed, and the
		// listeners after it miss this event.
		try {
			BvConditionListener[] listeners = cListeners;
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].conditionNotSatisfied(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as conditionNotSatisfied: a failure is printed and the remaining listeners are
	 * skipped for this event.
	 */
	public void conditionSatisfied(BvConditionEvent event) {
		try {
			BvConditionListener[] listeners = cListeners;
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].conditionSatisfied(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the last entry equal to the argument. A null or unregistered listener leaves
	 * the array unchanged.
	 */
	public synchronized void remove(BvConditionListener cListener) {
		if (cListener == null) {
			return;
		}

		int matchIndex = -1;

		for (int i = cListeners.length-1; i >= 0; i--) {
			if (cListeners[i].equals(cListener)) {
				matchIndex = i;
				break;
			}
		}

		// If listener is registered to this source
		if (matchIndex != -1) {
			// Example: with four listeners and a match at index 3, tmp has length 3. matchIndex
			// equals tmp.length, so only the first copy of three entries runs.
			BvConditionListener[] tmp = new BvConditionListener[cListeners.length - 1];

			//Copy the list up to index
			System.arraycopy(cListeners, 0, tmp, 0, matchIndex);

			//Copy from one past the index, up to the end of tmp.
			//(Effectively, this skips over the object at index)
			if (matchIndex < tmp.length) {
				System.arraycopy(	cListeners, matchIndex + 1, tmp, matchIndex, tmp.length - matchIndex );
			}

			cListeners = tmp;
		   }
		  }
		/**
		 * With two listeners the output takes the form "ConditionDispatcher [ a b ]", where a and
		 * b are the listeners' own strings.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("ConditionDispatcher [ ");
			for (int i = 0; i < cListeners.length; i++) {
				sb.append(cListeners[i]);
				sb.append(" ");
			}
			sb.append("]");
			return sb.toString();		   }

}
