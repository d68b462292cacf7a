package com.melsanix.versioncontrol.ejb;

/**
 * EJB home interface for Versioning
 */
public interface VersioningHome extends javax.ejb.EJBHome {
	/**
	 * Stateless creation; all per-call data is passed as arguments.
	 */
	public VersioningRemote create()
		throws javax.ejb.CreateException, java.rmi.RemoteException;
}
