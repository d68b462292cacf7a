package com.melsanix.qrules.rom;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects every SimpleFact reached during a traversal, keyed by the fact's toString(). Two facts
 * that render to the same text share one entry, and the one visited later wins.
 */
public class ConditionsRecursiveOperation  extends AbstractRecursiveOperation {
	/**
	 * Used to store all conditions, using conditionName as key and SimpleFact
	 * as value
	 */
	private Map stringsVsFactsMap = new HashMap(21);

	/**
	 * Sole constructor.
	 *
	 */
	public ConditionsRecursiveOperation() {
		super();
	}

	

	/**
	 * Method to return the Map which holds all strings and conditions relation.
	 * 
	 * @return Returns the stringsVsFactsMap.
	 */
	public Map getStringsVsFactsMap() {
		return stringsVsFactsMap;
	}

	 

	/**
	 * @see com.melsanix.qrules.rom.AbstractRecursiveOperation#operateOnSimpleFact(com.melsanix.qrules.rom.SimpleFact)
	 */
	public void operateOnSimpleFact(final SimpleFact fact) {
		// The key is the rendered text of the fact, so an equal-looking fact replaces any earlier
		// entry.
		stringsVsFactsMap.put(fact.toString(), fact);
	}
}
