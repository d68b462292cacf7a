/*
 * Single type that receives rule, condition and action callbacks.
 */
package com.melsanix.qrules.network.event;

public interface EventsCollector extends RuleListener,ConditionListener,ActionListener {
	

}
