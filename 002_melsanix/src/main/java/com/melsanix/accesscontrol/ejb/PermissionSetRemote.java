package com.melsanix.accesscontrol.ejb;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface represents exposes the methods that are associated with the EntityBean. 
 */
public interface PermissionSetRemote extends EJBObject {
	/**
	 * Constant bean name, equal to the value PermissionSetBean.getBeanName returns.
	 */
	public String PERMISSIONSET = "PermissionSet";
	public String getName() throws RemoteException;
	public String getPermissionSetId() throws RemoteException;
	public AbstractPermissionSet getValue() throws RemoteException;
	
	/**
	 * Setting a value also updates the modified time and marks the bean for storing.
	 */
	public void setValue(AbstractPermissionSet permissionSet)
		throws RemoteException;
	
}
