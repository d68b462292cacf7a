/*
 * Gives ruleset listeners empty before-invoking and after-invoking callbacks, so a subclass
 * overrides only the ones it uses.
 */
package com.melsanix.qrules.network.event;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

public abstract class AbstractRulesetListener implements RulesetListener {

	/**
	 * Class lookup happens once and is cached in cachedClass before LogManager receives it.
	 */
	private static Logger logger = 
	LogManager.getLogger(AbstractRulesetListener.cachedClass != null ? AbstractRulesetListener.cachedClass : (cachedClass = classForName("com.melsanix.qrules.network.event.AbstractRulesetListener")));
	
	public void afterInvokingRuleset(RulesetEvent event) {}
	
	public void beforeInvokingRuleset(RulesetEvent event) {}
	
	  	static Class cachedClass;

	  /**
	   * Rethrows ClassNotFoundException as NoClassDefFoundError with the same message.
	   */
	  static Class classForName(String className) {
		 try {
		   return Class.forName(className);
		 } catch (ClassNotFoundException ex) {
		   throw new NoClassDefFoundError(ex.getMessage());
		 }
	  }
}
