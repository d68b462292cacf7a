/*
 * Gives condition listeners empty satisfied and not-satisfied callbacks, so a subclass overrides
 * only the one it needs.
 */
package com.melsanix.qrules.network.event;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

public abstract class AbstractConditionListener implements ConditionListener {

	/**
	 * Resolves this class by name on first use, caches it in cachedClass and passes it to
	 * LogManager.
	 */
	private static Logger logger = 
	LogManager.getLogger(AbstractConditionListener.cachedClass != null ? AbstractConditionListener.cachedClass : (cachedClass = classForName("com.melsanix.qrules.network.event.AbstractConditionListener")));
	
	public void conditionNotSatisfied(ConditionEvent event) {}

	public void conditionSatisfied(ConditionEvent event) {}

  	static Class cachedClass;

  /**
   * A ClassNotFoundException is rethrown as NoClassDefFoundError that carries the same message.
   */
  static Class classForName(String className) {
	 try {
	   return Class.forName(className);
	 } catch (ClassNotFoundException ex) {
	   throw new NoClassDefFoundError(ex.getMessage());
	 }
  }

}
