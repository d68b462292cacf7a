package com.melsanix.qrules.debug;

import com.melsanix.qrules.rete.ReteEngine;

/**
 * The debugger cases of ReteDebugTest on the new network (newnetwork=true), where
 * DebugReteExecutionListener stops at the breakpoints.
 */
public class BvReteDebugTest extends ReteDebugTest {

	/**
	 * Every case of ReteDebugTest runs again with this value as RuleEngineFactory.NEW_NETWORK.
	 */
	protected String newNetwork() {
		return "true";
	}

	/**
	 * The debug context keeps statistics of the old network only: the engine's profiler is read at
	 * the last action of the run, where every firing has been counted.
	 */
	public void testProfilerFiringCounts() throws Exception {
		BreakPoint any = breakPoint("Any", 0);
		assertTrue(client.setBreakPoint(any));
		start(items(new Item(500), new Item(5)));
		awaitHit(any);
		assertTrue(client.resume());
		// The second hit of "Any" comes after "Big" and the first "Any" have fired.
		awaitHit(any);
		// Stopped before its last action, the run already counts one firing of "Big" and two of
		// "Any".
		assertFiringCounts(((ReteEngine) engine).getProfilerResult("Shop", "Orders"));
		assertTrue(client.resume());
		finish();
	}

	/**
	 * The engine's profiler keeps the firings of a run after the run.
	 */
	public void testProfilerKeepsFiringCountsAfterRun() throws Exception {
		start(items(new Item(500), new Item(5)));
		finish();
		assertFiringCounts(((ReteEngine) engine).getProfilerResult("Shop", "Orders"));
	}
}
