/*
 * Gives action listeners empty callbacks so that a subclass overrides only the events it handles,
 * and sets up a class-level logger.
 */
package com.melsanix.qrules.network.event;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

public abstract class AbstractActionListener implements ActionListener {

	/**
	 * Loads this class by name once and keeps it in cachedClass; because cachedClass has no
	 * initializer of its own, the value stored here is kept.
	 */
	private static Logger logger = 
	LogManager.getLogger(AbstractActionListener.cachedClass != null ? AbstractActionListener.cachedClass : (cachedClass = classForName("com.melsanix.qrules.network.event.AbstractActionListener")));

	public void afterFiringAction(ActionEvent event) {}
	public void beforeFiringAction(ActionEvent event) {}
	public void decisionTableEvaluated(DecisionTableEvents dtEvents) {}

	  	static Class cachedClass;

	  /**
	   * Turns a missing class into NoClassDefFoundError, an unchecked Error that keeps only the
	   * message.
	   */
	  static Class classForName(String className) {
		 try {
		   return Class.forName(className);
		 } catch (ClassNotFoundException ex) {
		   throw new NoClassDefFoundError(ex.getMessage());
		 }
	  }
}
