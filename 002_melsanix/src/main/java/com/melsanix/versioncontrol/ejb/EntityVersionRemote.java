/*
 * Remote view of one stored entity version: its metadata, raw file bytes and entity info, with
 * ENTITY_VERSION naming the bean as a constant.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.EntityInfo;
import com.melsanix.versioncontrol.VersionMetadata;

/**
 * Remote interface for EntityVersion
 */
public interface EntityVersionRemote extends javax.ejb.EJBObject {

    public static final String ENTITY_VERSION="EntityVersion";
    public VersionMetadata getMetadata() throws java.rmi.RemoteException;
    public byte[] getEntityBytes() throws java.rmi.RemoteException;
	public EntityInfo getEntityInfo() throws java.rmi.RemoteException;
}
