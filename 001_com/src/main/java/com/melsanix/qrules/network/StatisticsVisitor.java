/*
 * Visitor that gathers statistics into string-keyed maps of Counter values. AlphaNodes give match
 * and attempt counts per simple fact. MutexNodes give the high rule's count, their map of
 * lower-rule counts, and lower-rule totals summed over all mutex nodes. TerminalNodes give added
 * activation counts by rule name. Only lowRuleCounts accumulates across nodes; other maps are
 * overwritten when a key repeats. Getters return the live maps, and several are aliases of the
 * same map.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.util.Counter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects match, attempt, rule and activation counts from the visited nodes
 */
public class StatisticsVisitor extends NodeVisitor {
	boolean print = false;

	private Map terminalCounts = new HashMap(21);

	private Map matchCounts = new HashMap(21);

	private Map attemptCounts = new HashMap(21);

	private Map lowRuleCounts = new HashMap(21);

	private Map highRuleCounts = new HashMap(21);

	private Map lowRuleMaps = new HashMap(21);


	public StatisticsVisitor(boolean print) {
		this.print = print;
	}

	public Map getAttemptCounts() {
		return attemptCounts;
	}

	public Map getMatchCounts() {
		return matchCounts;
	}

	public Map getHighRuleCounts() {
		return highRuleCounts;
	}

	public Map getLowRuleMaps() {
		return this.lowRuleMaps;
	}

	public Map getLowRuleCounts() {
		return this.lowRuleCounts;
	}

	public Map getTerminalCounts() {
		return this.terminalCounts;
	}

	public Map getSatisfiedRulesMap() {
		return this.terminalCounts;
	}

	public Map getAttemptedConditionsMap() {
		return this.attemptCounts;
	}

	public Map getHigherVsLowerMutexMap() {
		return this.lowRuleMaps;
	}

	/**
	 * Adds to the running total, treating missing values as 0. For example, two mutex nodes
	 * reporting lower rule R with 3 and 2 leave Counter(5).
	 */
	private void addRuleCount(String lowerRule, Integer lowCount) {
		Counter mapCount = (Counter)lowRuleCounts.get(lowerRule);
		int count = 0;
		if (mapCount != null) {
			count = mapCount.getCount();
		}
		if (lowCount != null) {
			count += lowCount.intValue();
		}
		lowRuleCounts.put(lowerRule, new Counter(count));
	}

	private void accumulateRuleCounts(MutexNode mNode) {
		Map lowerRuleVsCountMap = mNode.getCounts();

		Iterator it = lowerRuleVsCountMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String lowerRule = (String)entry.getKey();
			Integer lowCount = (Integer)entry.getValue();
			addRuleCount(lowerRule, lowCount);
		}

	}

	public void visit(ReteNode node) {
		if (node instanceof AlphaNode) {
			AlphaNode aNode = (AlphaNode)node;
			SimpleFact[] sFacts = aNode.getSimpleFacts();
			// Parallel arrays indexed like sFacts; attempts come from the pass counts.
			int[] attemptCount = aNode.getPassCounts();
			int[] matchCount = aNode.getMatchCounts();
			for (int i = 0; i < sFacts.length; i++) {
				// Keyed by the fact's string form, so two facts printing alike overwrite each
				// other.
				matchCounts.put(sFacts[i].toString(), new Counter(matchCount[i]));
				attemptCounts.put(sFacts[i].toString(), new Counter(attemptCount[i]));
			}
		} else if (node instanceof MutexNode) {
			MutexNode mNode = (MutexNode)node;
			accumulateRuleCounts(mNode);
			lowRuleMaps.put(mNode.getHighRule(),mNode.getCounts());
			// Keyed by high rule; a later mutex node with the same high rule replaces the earlier
			// count.
			highRuleCounts.put(mNode.getHighRule(), new Counter(mNode.getCount()));
		} else if (node instanceof TerminalNode) {
			TerminalNode tNode = (TerminalNode)node;
			terminalCounts.put(tNode.getRuleName(), new Counter(tNode.getAddedActivationCount()));
		}

		if (print) {
			String sName = node.getClass().getName();
			sName = sName.substring(sName.lastIndexOf(".") + 1);
		}
	}

}
