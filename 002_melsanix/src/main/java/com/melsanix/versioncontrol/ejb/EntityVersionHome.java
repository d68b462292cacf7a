/*
 * Declares the remote home through which clients create and look up stored entity versions, each
 * identified by an EntityVersionPk of entity path and version number. The two create overloads
 * take metadata, file bytes and a module name, and only the first also takes an explicit entity
 * path. Finders return either a single remote or an Enumeration of remotes, filtered by module,
 * entity path, author, version number or a start and end date.
 */
package com.melsanix.versioncontrol.ejb;

public interface EntityVersionHome extends javax.ejb.EJBHome {

	/**
	 * Takes the entity path as its own argument, apart from the metadata; the overload below has
	 * no such parameter.
	 */
	public com.melsanix.versioncontrol.ejb.EntityVersionRemote create(
		com.melsanix.versioncontrol.VersionMetadata metadata,
		String entityPath,
		byte[] fileContent,
		String moduleName)
		throws javax.ejb.CreateException, java.rmi.RemoteException;

	public com.melsanix.versioncontrol.ejb.EntityVersionRemote create(
		com.melsanix.versioncontrol.VersionMetadata metadata,
		byte[] fileContent,
		String moduleName)
		throws javax.ejb.CreateException, java.rmi.RemoteException;

	/**
	 * The only finder in this interface that can report an unknown module through
	 * NoSuchModuleException.
	 */
	public java.util.Enumeration findAllEntitiesOfModule(String moduleName)
		throws javax.ejb.FinderException, java.rmi.RemoteException, com.melsanix.versioncontrol.NoSuchModuleException;

	public java.util.Enumeration findAllVersionsOfEntity(String entityPath)
		throws javax.ejb.FinderException, java.rmi.RemoteException;

	public java.util.Enumeration findByEntityPathAndModifiedBy(String entityPath, String modifiedBy) throws javax.ejb.FinderException, java.rmi.RemoteException;

	public com.melsanix.versioncontrol.ejb.EntityVersionRemote findByEntityPathAndVersionNumber(String entityPath, String version) throws javax.ejb.FinderException, java.rmi.RemoteException;

	public com.melsanix.versioncontrol.ejb.EntityVersionRemote findByPrimaryKey(com.melsanix.versioncontrol.ejb.EntityVersionPk pk) throws javax.ejb.FinderException, java.rmi.RemoteException;

	public java.util.Enumeration findByStartDateEndDateAndEntityPath(String start, String end, String entityPath) throws javax.ejb.FinderException, java.rmi.RemoteException;

	public com.melsanix.versioncontrol.ejb.EntityVersionRemote findLatestVersionByEntityPath(String entityPath)
		throws javax.ejb.FinderException, java.rmi.RemoteException;

}
