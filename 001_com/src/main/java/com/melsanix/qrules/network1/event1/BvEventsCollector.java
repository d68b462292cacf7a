/*
 * Combines the rule, condition and action listener callbacks into one type.
 */
package com.melsanix.qrules.network1.event1;

public interface BvEventsCollector
	extends BvRuleListener, BvConditionListener, BvActionListener {
}
