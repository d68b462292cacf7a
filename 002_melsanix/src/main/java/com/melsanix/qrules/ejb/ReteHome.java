package com.melsanix.qrules.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the home interface of the rete engine
 *
 */
public interface ReteHome extends EJBHome {
	
	/**
	 * Create method that does not take any param
	 * 
     * @return ref to remote bean
	 * @throws CreateException if the bean could not be created
	 * @throws RemoteException RMI errors
	 */
	public ReteRemote create() throws CreateException,RemoteException;
	

}
