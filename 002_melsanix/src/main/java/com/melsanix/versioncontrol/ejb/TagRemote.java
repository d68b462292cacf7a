/*
 * Remote view of a tag, giving its module info, module name and tag name; MODULE_TAG names the
 * bean.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.ModuleInfo;

/**
 * Remote interface for Tags
 */
public interface TagRemote extends javax.ejb.EJBObject {
	public static final String MODULE_TAG="ModuleTag";
	public ModuleInfo getModuleInfo() throws java.rmi.RemoteException;
	public String getModuleName() throws java.rmi.RemoteException;
	public String getTagName() throws java.rmi.RemoteException;
}
