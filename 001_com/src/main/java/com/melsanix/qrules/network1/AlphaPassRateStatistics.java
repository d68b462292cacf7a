package com.melsanix.qrules.network1;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the pass-rate statistics from the rete.
 *
 */
public class AlphaPassRateStatistics extends ReteNodeVisitorBase {
	/**
	 * The flag passed to the base class is read by code in ReteNodeVisitorBase.
	 */
	public AlphaPassRateStatistics() {
		super(true);
	}
	
	/**
	 * Returns the passRates
	 */
	public Map getPassRates() {
		return this.passRates;
	}
	
	/**
	 * Collect AlphaNode fact=passRate % into map.
	 * 
	 * @param alphaNode The alpha node.
	 */
	public void visit(AlphaNode alphaNode) {
		// Keyed by the fact's string form, so nodes with equal strings overwrite each other.
		super.visit(alphaNode);
		String fact = alphaNode.fact.toString();
		int total = alphaNode.passCount + alphaNode.failCount;
		int pass = alphaNode.passCount;
		// With no passes and no failures this is 0/0 and gives NaN; for example 3 passes and 1
		// failure gives 75.0.
		float passRate = (100F * pass) / total;
		Float percentage = new Float(passRate);
		passRates.put(fact, percentage);
	}
	
	private Map passRates = new HashMap(21);
}
