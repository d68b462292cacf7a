package com.melsanix.qrules.debug;

import com.melsanix.qrules.rete.ReteEngine;

/**
 * The debugger cases of ReteDebugTest on the new network (newnetwork=true), where
 * DebugReteExecutionListener stops at the breakpoints.
 */
public class BvReteDebugTest extends ReteDebugTest {

	protected String newNetwork() {
		return "true";
	}

	/**
	 * The new network clears its counts when the engine resets it after the run, and the debug
	 * context keeps statistics of the old network only: the engine's profiler is read at the last
	 * action of the run, where every firing has been counted.
	 */
	public void testProfilerFiringCounts() throws Exception {
		BreakPoint any = breakPoint("Any", 0);
		assertTrue(client.setBreakPoint(any));
		start(items(new Item(500), new Item(5)));
		awaitHit(any);
		assertTrue(client.resume());
		awaitHit(any);
		assertFiringCounts(((ReteEngine) engine).getProfilerResult("Shop", "Orders"));
		assertTrue(client.resume());
		finish();
	}
}
