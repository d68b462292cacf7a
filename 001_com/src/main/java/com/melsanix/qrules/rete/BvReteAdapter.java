/*
 * Adapts a BvRete network to the IRete interface by forwarding most calls unchanged to the wrapped
 * instance. Facts are asserted singly or from a collection, rules are fired, and results,
 * statistics, profiler data and variables are read back from the same network. Event details are
 * applied through a fixed sequence of three network calls. Listing variable names and retracting
 * facts throw, and the variable-store reset flag is ignored.
 */
package com.melsanix.qrules.rete;

import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network1.BvRete;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.TimeDuration;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Wraps the RETE based implementation to IRete interface.
 * 
 */
public class BvReteAdapter implements IRete {
	/**
	 * Wrapped network; assigned only in the constructor after its null check and never reassigned
	 * in this class.
	 */
	private BvRete bvRete;

	public BvReteAdapter(BvRete bvRete) {
		if (bvRete == null) {
			throw new IllegalArgumentException("bvRete must not be null");
		}
		this.bvRete = bvRete;
	}

	public void assertAnyObjectReteFacts() throws RuleException {

		bvRete.assertAnyObjectReteFacts();
	}

	public int assertFact(Object fact) throws RuleException {

		return bvRete.assertFact(fact);
	}

	public void assertFacts(Collection facts) throws RuleException {
		// Asserts each element in iteration order and drops the indexes assertFact returns, so
		// callers that need them must call assertFact directly. A RuleException stops the loop
		// with earlier facts already asserted, and a null collection throws NullPointerException.
		for (Object ob : facts) {
			bvRete.assertFact(ob);
		}
	}

	public int fireRules() throws RuleException {

		return bvRete.fireRules();
	}

	public List getAssertedObjectsToBeReturned() {
		return bvRete.getAssertedObjectsToBeReturned();
	}

	public Map getFiringStatistics() {
		return bvRete.getFiringStatistics();
	}

	public Calendar getInvocationDate() throws RuleException {
		return bvRete.getInvocationDate();
	}

	public ProfilerResult getProfilerResult() {
		return bvRete.getProfilerResult();
	}

	public Ruleset getRuleset() {
		return bvRete.getRuleset();
	}

	public TimeDuration getRulesetEffectiveDuration() {
		return bvRete.getRulesetEffectiveDuration();
	}

	/**
	 * Variable names and fact retraction are not supported by this adapter and always throw
	 * UnsupportedOperationException.
	 */
	public String[] getVariableNames() throws RuleException {
		throw new UnsupportedOperationException("Yet to be implemented");
	}

	public Object getVariableValue(String varName) {
		return bvRete.getVariableValue(varName);
	}

	public void reset() throws RuleException {
		bvRete.reset();
	}

	public void resetProfiler() {
		bvRete.resetProfiler();
	}

	/**
	 * Has no effect: the new network always resets its variables, and callers carry the values of
	 * global variables across through getVariableValue and setVariableValue.
	 */
	public void resetVariableStoreAlso(boolean shouldResetVariableStore) {
	}

	public void retractFact(int refIndex) throws RuleException {
		throw new UnsupportedOperationException("Yet to be implemented");
	}

	public void setEventDetails(EventDetails eventDetails) {
		// The dispatcher is cleared first, then the same details are passed to adjustListeners and
		// afterwards to addEventDetails.
		bvRete.clearDispatcher();
		bvRete.adjustListeners(eventDetails);
		bvRete.addEventDetails(eventDetails);
	}

	public void setInvocationDate(Calendar date) throws RuleException {

		bvRete.setInvocationDate(date);
	}

	public void setVariableValue(String varName, Object value)
			throws RuleException {
		bvRete.setVariableValue(varName, value);
	}
}
