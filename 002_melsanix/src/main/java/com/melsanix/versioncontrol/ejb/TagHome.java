/*
 * Remote home for tags: create labels a module with a tag name, and the finders look up tags
 * either by module or by module-and-name key.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.DuplicateTagNameException;
import com.melsanix.versioncontrol.ModuleInfo;

/**
 * EJB home interface for Tags
 */
public interface TagHome extends javax.ejb.EJBHome {
	public TagRemote create(ModuleInfo mInfo, String tagName) 
		throws DuplicateTagNameException, javax.ejb.CreateException, java.rmi.RemoteException;

	public java.util.Enumeration findAllTagsOfModule(String moduleName) 
		throws javax.ejb.FinderException, java.rmi.RemoteException;

	public TagRemote findByPrimaryKey(TagPk pk) 
		throws javax.ejb.FinderException, java.rmi.RemoteException;

}
