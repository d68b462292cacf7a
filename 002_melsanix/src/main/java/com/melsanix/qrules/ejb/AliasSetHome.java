package com.melsanix.qrules.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home interface for representing AliasSet Ejb
 */
public interface AliasSetHome extends EJBHome {
	/** 
     * Creates the instance of AliasSet EjbObject
     *
     * @exception CreateException If creation of AliasSet EjbObject had any problems
     * @exception RemoteException If Communication with EJB Server is broken
     * @return An instance of alias set
     */

    public AliasSetRemote create(String entityId, String guid, String name, String languageCode) throws CreateException, RemoteException;

    
    /** 
     * Finds an instance of AliasSet by it's GUID.
     *
     * @param guid The GUID as a string
     *
     * @exception FinderException If Finder had any problems
     * @exception RemoteException If communication with EJB server is broken
     *
     * @return The found AliasSet object
     */
    public AliasSetRemote findByGUID(String guid) throws FinderException, RemoteException;
    
    /** 
     * Finds an instance of AliasSet by it's Name.
     *
     * @param name The Name as a string
     *
     * @exception FinderException If Finder had any problems
     * @exception RemoteException If communication with EJB server is broken
     *
     * @return The found AliasSet object
     */
    public AliasSetRemote findByName(String name) throws FinderException,RemoteException;

    /** 
     * Finds an instance of AliasSet by it's Primary Key (which implements
     * comparable).
     * 
     * @param primaryKey The Primary Key which implements Comparable interface
     *
     * @exception FinderException If Finder had any problems
     * @exception RemoteException If communication with EJB server is broken
     *
     * @return The found AliasSet object
     */
    public AliasSetRemote findByPrimaryKey(AliasSetPk primaryKey) throws FinderException, RemoteException;


}
