/*
 * Gives rule listeners empty before-firing, after-firing and mutex callbacks, so a subclass
 * overrides only what it needs.
 */
package com.melsanix.qrules.network.event;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

public abstract class AbstractRuleListener implements RuleListener {

	/**
	 * Resolves this class by name once, caches it in cachedClass and uses it to obtain the logger.
	 */
	private static Logger logger = 
	LogManager.getLogger(AbstractRuleListener.cachedClass != null ? AbstractRuleListener.cachedClass : (cachedClass = classForName("com.melsanix.qrules.network.event.AbstractRuleListener")));
	
	public void afterFiringRule(RuleEvent event) {}

	public void beforeFiringRule(RuleEvent event) {}

	public void ruleSuppresedByMutex(MutexEvent event) {}


  	static Class cachedClass;

  /**
   * Class.forName failure becomes NoClassDefFoundError with the original message.
   */
  static Class classForName(String className) {
	 try {
	   return Class.forName(className);
	 } catch (ClassNotFoundException ex) {
	   throw new NoClassDefFoundError(ex.getMessage());
	 }
  }
}
