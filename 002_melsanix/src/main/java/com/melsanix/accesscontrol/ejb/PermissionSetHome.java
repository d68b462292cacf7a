/*
 * Remote home through which clients create permission sets and look them up; the container routes
 * each call to the bean's matching ejbCreate or ejbFind method.
 */
package com.melsanix.accesscontrol.ejb;

import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * This interface represents the Home side of the PermissionSet EJB.
 */

public interface PermissionSetHome extends EJBHome {
	/**
	 * The new row gets a generated id and no XML until a value is set.
	 */
	public PermissionSetRemote create(String name)
		throws
			CreateException,
			RemoteException,
			DuplicatePermissionsetNameException;
	/**
	 * Yields one PermissionSetPK per table row.
	 */
	public Enumeration findAllPermissionSets()
		throws FinderException, RemoteException;

	/**
	 * Throws FinderException when no row has this name.
	 */
	public PermissionSetRemote findByName(String name)
		throws FinderException, RemoteException;
	public PermissionSetRemote findByPrimaryKey(PermissionSetPK key)
		throws FinderException, RemoteException;

}
