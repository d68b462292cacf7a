package com.melsanix.qrules.ejb.admin;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/*
 * Various home interfaces must extend the Home interface. 
 * The Home interface assigned to an enterprise bean defines 
 * the methods that enable a remote client to create, find, and remove the EJB.
 *  The home interface of the enterprise bean must extend the javax.ejb.EJBHome 
 *  interface. The home interface can have zero (for a stateless session bean) 
 *  or more create...() and remove...() methods and one or more "finder" methods.
 *  
 *  The home interface for a session bean is called "XXXHome" and should reside
 *  in the same package as the remote interface. 
 *  
 * A stateless session bean can have only one create method, 
 * while a stateful session bean can have multiple create 
 * methods with different argument signatures. Keep in mind that, 
 * according to the EJB specification, the return type of a create
 *  method in the session bean's home interface must be the session
 *  bean's remote interface. In addition, the stateless session bean does 
 *  not support the (EJBHome.remove()method and must not expose it to the client.
 */
public interface ReteAdminHome extends EJBHome {
	
	
	/**
	 * The only create method takes no arguments, as a stateless session bean allows just this
	 * form. Its return type must be the remote interface, so changing ReteAdminRemote's name or
	 * package must be reflected here.
	 */
	ReteAdminRemote create() throws CreateException, RemoteException;

}
