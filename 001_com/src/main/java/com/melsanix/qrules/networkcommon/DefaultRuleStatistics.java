package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.RuleStatistics;
import com.melsanix.qrules.util.Counter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default implementaion of the {@link com.melsanix.qrules.engine.RuleStatistics}
 * interface.
 */
public class DefaultRuleStatistics extends RuleStatistics
		implements Serializable, Cloneable {

	/**
	 * Adds the given Map<rule name, counter> to the counts kept for the specified rule set.
	 */
	public void addRulesetStatistics(String rulesetName, Map newRuleFireCountMap) {
		// Statistics are kept per ruleset name, each as a map from rule name to Counter.
		Map ruleFireCountMap = (Map) rulesetVsRulesFired.get(rulesetName);
		if (ruleFireCountMap == null) {
			// Sized to twice the incoming entry count; an empty incoming map gives capacity 0,
			// which HashMap accepts.
			ruleFireCountMap = new HashMap(newRuleFireCountMap.size() * 2);
			rulesetVsRulesFired.put(rulesetName, ruleFireCountMap);
		}

		// now parse and add <ruleName, counter> map to ruleFireCountMap
		Iterator it = newRuleFireCountMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String ruleName = (String) entry.getKey();
			Counter newCounter = (Counter) entry.getValue();
			Counter counter = (Counter) ruleFireCountMap.get(ruleName);
			// Rules not seen before start at a fresh counter, so merging always adds to what
			// exists.
			if (counter == null) {
				counter = new Counter();
				ruleFireCountMap.put(ruleName, counter);
			}

			// Counts are added, never replaced; merging counts of 2 and then 3 for a rule gives 5.
			counter.incrementCount(newCounter.getCount());
		}
	}

	/**
	 * Clears all the statistics information.
	 */
	public void clearStatistics() {
		rulesetVsRulesFired.clear();
	}

	/**
	 * Clears all the statistics information for the specified rule set.
	 *
	 * @param rulesetName
	 *            name of the rule set
	 */
	public void clearStatistics(String rulesetName) {
		rulesetVsRulesFired.remove(rulesetName);
	}

	/**
	 * Clones this instance of this class.
	 *
	 * @return a clone of this Object
	 */
	public Object clone() throws CloneNotSupportedException {
		DefaultRuleStatistics retVal = (DefaultRuleStatistics) super.clone();
		// Capacity is one and a half times the ruleset count, for example 4 rulesets give 6; an
		// empty map falls back to 10.
		int size = (int) (rulesetVsRulesFired.size() * 1.5);
		if (size == 0)
			size = 10;
		// A new outer map replaces the one copied by super.clone, so the clone and the original do
		// not share ruleset entries.
		retVal.rulesetVsRulesFired = new HashMap(size);

		Iterator it = rulesetVsRulesFired.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String rulesetName = (String) entry.getKey();
			Map ruleFireCountMap = (Map) entry.getValue();
			Iterator rulesIterator = ruleFireCountMap.entrySet().iterator();
			Map newRuleFireCountMap = new HashMap((int) (ruleFireCountMap.size() * 1.5));
			while (rulesIterator.hasNext()) {
				Map.Entry ruleEntry = (Map.Entry) rulesIterator.next();
				String ruleName = (String) ruleEntry.getKey();
				Counter counter = (Counter) ruleEntry.getValue();
				// Counters are cloned too, so later increments on the original do not change the
				// clone.
				newRuleFireCountMap.put(ruleName, counter.clone());
			}

			retVal.rulesetVsRulesFired.put(rulesetName, newRuleFireCountMap);
		}

		return retVal;
	}

	/**
	 * Gets the total count of rules with the specified name Fired across all rule sets.
	 * since more than one rule set may contain a rule with the same name, the count is the total number of rules fired with that name
	 * @param ruleName name of the rule
	 * @return count of the number of times the rule was fired
	 */
	public int getFiredRuleCount(String ruleName) {
		// Rule names are not unique across rulesets, so counts from every ruleset are summed; for
		// example 2 in one and 3 in another gives 5.
		Iterator it = rulesetVsRulesFired.entrySet().iterator();
		int retVal = 0;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Map ruleFireCountMap = (Map) entry.getValue();
			Counter counter = (Counter)ruleFireCountMap.get(ruleName);
			if (counter != null)
				retVal += counter.getCount();
		}

		return retVal;
	}

	/**
	 * Gets all the rules that were fired in the specified rule set
	 *
	 * @param rulesetName
	 *            name of the rule set
	 * @return name of rules
	 */
	public String[] getRulesFired(String rulesetName) {
		Map ruleFireCountMap = (Map) rulesetVsRulesFired.get(rulesetName);
		if (ruleFireCountMap == null)
			return new String[0];

		Iterator it = ruleFireCountMap.entrySet().iterator();
		List ruleNames = new ArrayList(ruleFireCountMap.size());
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Counter counter = (Counter) entry.getValue();
			// Rules whose counter is zero or less are left out, so a known rule that never fired
			// is not listed.
			if (counter.getCount() > 0)
				ruleNames.add(entry.getKey());
		}

		return (String[]) ruleNames.toArray(new String[ruleNames.size()]);
	}
		
}
