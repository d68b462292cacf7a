/*
 * Gives empty bodies for the three action callbacks, so a subclass can override only the action or
 * decision table events it handles and leave the rest silent.
 */
package com.melsanix.qrules.network1.event1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

public abstract class BvAbstractActionListener implements BvActionListener {

    private static Logger actionListenerLogger = LogManager.getLogger(BvAbstractActionListener.class);

    public void afterFiringAction(BvActionEvent evt) {
    }

    public void beforeFiringAction(BvActionEvent evt) {
    }

    public void decisionTableEvaluated(BvDecisionTableEvents evt) {
    }

}
