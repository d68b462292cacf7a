package com.melsanix.qrules.network1.event1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

/**
 * Empty implementations of the before and after ruleset invocation callbacks, letting a subclass
 * override only one side of an invocation.
 */
public abstract class BvAbstractRulesetListener implements BvRulesetListener {

    public void afterInvokingRuleset(BvRulesetEvent evt) {
    }

    public void beforeInvokingRuleset(BvRulesetEvent evt) {
    }

    private static Logger rulesetListenerLogger = LogManager.getLogger(BvAbstractRulesetListener.class);

}
