/*
 * Remote home for project entities: create takes a GUID and a display name and may reject a
 * duplicate name, findAllProjects returns an Enumeration, and the other finders locate one project
 * by GUID, by name or by ProjectPk.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.DuplicateProjectNameException;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public
  interface
ProjectHome extends EJBHome
{   public ProjectRemote  create(String guid, String name)
                                                        throws CreateException,
                                                               RemoteException,
                                                               DuplicateProjectNameException;

    public Enumeration
        findAllProjects()                               throws FinderException,
                                                               RemoteException;

    public ProjectRemote   findByGUID(String guid)      throws FinderException,
                                                               RemoteException;
    /**
     * The bean first resolves the name to a GUID, so an unknown name ends in a FinderException.
     */
    public ProjectRemote   findByName(String name)      throws FinderException,
                                                               RemoteException;
    public ProjectRemote   findByPrimaryKey(ProjectPk key)
                                                        throws FinderException,
                                                               RemoteException;
}
