/*
 * Project business methods shared by the remote interface and matched by ProjectBean: read the
 * name, value and change time, and replace the value.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.rom.Project;

import java.rmi.RemoteException;

public
  interface
ProjectBeanBI
{   String PROJECT = "Project";

    public long    getModifiedTime()       throws RemoteException;
    public String  getName()               throws RemoteException;
    public Project getValue()              throws RemoteException;
    public void    setValue(Project value) throws RemoteException;
}
