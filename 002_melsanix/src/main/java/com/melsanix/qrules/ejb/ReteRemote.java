package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.RuleEngine;

import javax.ejb.EJBObject;

/**
 * 
 * This is the remote interface of the rete enging.
 *
 */
public interface ReteRemote extends EJBObject,RuleEngine {
	
	/**
	 * This is the component name
	 */
	public static final String RETE="Rete";

}
