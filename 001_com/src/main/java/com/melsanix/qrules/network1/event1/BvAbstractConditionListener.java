package com.melsanix.qrules.network1.event1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

/**
 * Implements both condition callbacks as no-ops, so a subclass can react only to satisfied or only
 * to unsatisfied conditions by overriding one method.
 */
public abstract class BvAbstractConditionListener implements BvConditionListener {

    private static Logger conditionListenerLogger = LogManager.getLogger(BvAbstractConditionListener.class);

    public void conditionNotSatisfied(BvConditionEvent evt) {
    }

    public void conditionSatisfied(BvConditionEvent evt) {
    }

}
