package com.melsanix.qrules.network1.event1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

/**
 * Supplies empty bodies for the before-firing, after-firing and mutex suppression callbacks, so a
 * subclass overrides just the rule events it handles and inherits silent defaults for the others.
 */
public abstract class BvAbstractRuleListener implements BvRuleListener {

  public void afterFiringRule(BvRuleEvent evt) {
  }

  public void beforeFiringRule(BvRuleEvent evt) {
  }

  public void ruleSuppresedByMutex(BvMutexEvent evt) {
  }

  private static Logger ruleListenerLogger = LogManager.getLogger(BvAbstractRuleListener.class);
}
