package com.melsanix.qrules.ejb;

import com.melsanix.qrules.aliases.AliasSet;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
* Remote Interface for the  AliasSet Ejb Object.
*
*/
public interface AliasSetRemote extends EJBObject {

    /**
     * Same short name that the bean returns from getBeanName.
     */
    public static final String ALIAS_SET = "AliasSet";
    
    /**
     * Gets the name for the alias set.
     * 
     * @exception RemoteException If Communication with EJB Server is broken
     * @return Name of the alias set
     */
    public String getName() throws RemoteException;
    
    
    /**
     * Gets the value of the Alias Set object that this bean represents.
     * 
     * @return The alias set value represented by this bean.
     * @exception RemoteException If Communication with EJB Server is broken
     */
    public AliasSet getValue() throws RemoteException;
    
    /**
     * Sets the value of the alias set object that this bean represents.
     * 
     * @param value An alias set object.
     * @exception RemoteException If Communication with EJB Server is broken
     */
   
    public void setValue(AliasSet value) throws RemoteException;
}
