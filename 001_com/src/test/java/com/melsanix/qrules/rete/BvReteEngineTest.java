package com.melsanix.qrules.rete;

/**
 * The engine API cases of ReteEngineTest on the new network (newnetwork=true).
 */
public class BvReteEngineTest extends ReteEngineTest {

	/**
	 * Every inherited test runs again with this value.
	 */
	protected String newNetwork() {
		return "true";
	}
}
