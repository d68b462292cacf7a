package com.melsanix.qrules.ejb;

import com.melsanix.qrules.rom.Ruleset;

import java.rmi.RemoteException;

/**
 * Business Interface to the RuleSet entity bean.
 *
 */
public interface RuleSetBeanBI {

	/**
	 * The component name of the ruleset bean
	 */
	public static final String RULESET="RuleSet";
	
	/**
	 * getModifiedTime
	 * 
     * @return long
	 * @throws RemoteException if there's a problem with EJB invocations
	 */
	public long getModifiedTime() throws RemoteException;
	
	/**
	 * getName
	 * 
     * @return String
	 * @throws RemoteException if there's a problem with EJB invocations
	 */
	public String getName() throws RemoteException;
	
	/**
	 * Returns the value of the field 'value'.
	 * 
	 * @return Ruleset
	 * @throws RemoteException if there's a problem with EJB invocations
	 */	
	public Ruleset getValue() throws RemoteException;

	/**
	 * setValue
	 * 
     * @param ruleset ruleset
	 * @throws RemoteException if there's a problem with EJB invocations
	 */
	public void setValue(Ruleset ruleset) throws RemoteException;

}
