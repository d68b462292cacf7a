/*
 * Callbacks fired before and after a ruleset is invoked.
 */
package com.melsanix.qrules.network1.event1;

public interface BvRulesetListener extends BvEngineListener {
  public void afterInvokingRuleset(BvRulesetEvent evt);

  public void beforeInvokingRuleset(BvRulesetEvent evt);
}
