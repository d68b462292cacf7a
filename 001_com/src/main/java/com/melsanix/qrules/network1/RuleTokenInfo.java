/*
 * Pairs a rule index and its token with the names of rules currently deactivating it; it is active
 * only while that name list is empty. prev and next let entries be chained.
 */
package com.melsanix.qrules.network1;

import java.util.ArrayList;
import java.util.List;

public class RuleTokenInfo {

	public int ruleIndex;

	public BvReteToken ruleToken;

	private List deactivatingRules;
	
	RuleTokenInfo prev;
	RuleTokenInfo next;

	public RuleTokenInfo(int ruleIndex, BvReteToken ruleToken) {
		this.ruleIndex = ruleIndex;
		this.ruleToken = ruleToken;
	}

	/**
	 * Removes one occurrence, so a name deactivated twice needs two activations.
	 */
	public boolean activate(String activatingRule) {
		if (deactivatingRules != null) {
			return deactivatingRules.remove(activatingRule);
		}
		return false;
	}

	public void deactivate(String inactivatingRule) {
		if (deactivatingRules == null) {
			deactivatingRules = new ArrayList();
		}
		deactivatingRules.add(inactivatingRule);
	}

	public boolean isActive() {
		// if the list is null, then nothing inactivated
		// it is active unless the list has elements
		if (deactivatingRules != null) {
			return (deactivatingRules.size() == 0);
		}
		return true;
	}

}
