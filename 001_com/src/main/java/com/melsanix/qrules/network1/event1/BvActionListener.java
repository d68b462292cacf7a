/*
 * Callbacks around firing an action, plus one for a finished decision table evaluation.
 */
package com.melsanix.qrules.network1.event1;

public interface BvActionListener extends BvEngineListener {

  public void afterFiringAction(BvActionEvent evt);

  public void beforeFiringAction(BvActionEvent evt);

  public void decisionTableEvaluated(BvDecisionTableEvents evt);
}
