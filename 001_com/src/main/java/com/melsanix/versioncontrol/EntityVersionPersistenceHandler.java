package com.melsanix.versioncontrol;

/*

 * 

 * Stores and retrieves entity versions, module contents and module tags.

 * 

 */

public interface EntityVersionPersistenceHandler {

	/**

	 * 

	 * @param metadata

	 * @param entityBytes the bytes of the entity

	 * @param entityPath

	 * @param moduleName in which the entity exists

	 * 

	 * 

	 * @throws VersionException if the operation fails.

	 */

	public String addVersion( VersionMetadata metadata , byte[] entityBytes ,

			String entityPath, String moduleName )

	throws VersionException;

	/**

	 * 

	 * 

	 * @return a ModuleInfo object.

	 * @param  moduleName whose contents are to be fetched
	 * @throws NoSuchModuleException if the module is not found in the repository

	 * @throws VersionException if the operation fails.

	 * 

	 */

	public ModuleInfo checkoutModule(String moduleName)

			throws VersionException ,NoSuchModuleException;

	/**

	 * 
	 * @param moduleName the module being referred from which the entities have to be checked out
	 * @param tagName identifies the set of entities
	 * @return the entities on success
	 * @throws NoSuchModuleException if the tagged module is not found in the repository .
	 * @throws VersionException if the operation fails

	 */

	public  ModuleInfo checkoutTaggedModule(String moduleName, String tagName)

			throws VersionException ,NoSuchModuleException;

	/**

	 * 

	 * 

	 * @param entityPath

	 * @param moduleName

	 * 

	 * @return true if the entity exists

	 * @throws VersionException if the operation fails.

	 * 

	 */

	public boolean entityExists(String entityPath, String moduleName)

			throws VersionException;

	/**

	 * 

	 * 

	 *@param moduleName - name of the module under source control.

	 * @return an array of ModuleInfo objects of tagged modules. Interprete

	 *         tag names and module name members from the list on success

	 * @throws NoSuchModuleException if the module is not found in the repository . 

	 * @throws VersionException if the operation fails.

	 */

	public ModuleInfo[] getAllTagsOfModule(String moduleName)

			throws VersionException, NoSuchModuleException;

	/**

	 * 

	 * 

	 * @param entityPath

	 * @param startDate start of the modification date range

	 * @param endDate end of the modification date range

	 * @return an array of VersionMetadata objects on success

	 * @throws VersionException if the operation fails.

	 */

	public VersionMetadata[] getEntityVersionsModifiedBetween(String entityPath 

			,String startDate, String endDate)

	throws VersionException;

	/**

	 * 

	 * 

	 * @param entityPath

	 * @param author

	 * @return an array of VersionMetadata objects on success

	 * @throws VersionException if the operation fails.

	 */

	public VersionMetadata[] getEntityVersionsModifiedBy(String entityPath, String author)

			throws VersionException;

	/**

	 * 

	 * 

	 * @param entityPath

	 * @param moduleName

	 * @return the version history of the entityPath

	 *         against the module on success

	 * @throws VersionException if the operation fails.

	 */

	public VersionMetadata[] getHistory(String entityPath, String moduleName)

			throws VersionException;

	/**

	 * 

	 *  returns the latest version number of the entity specified

	 *          by the entity path

	 * @param entityPath

	 * @param moduleName

	 * @return latest version number of entity on success

	 * @throws VersionException if the operation fails.

	 */

	public String getLatestVersionNumber(String entityPath,

			String moduleName)

			throws VersionException;

	/**

	 * 

	 * 

	 * @param entityPath

	 * @param moduleName

	 * @param versionNumber

	 * @return the VersionMetadata object against the entity

	 * 

	 * @throws NoSuchVersionException if the version does not exist for the given entity.

	 * @throws VersionException if the operation fails.

	 */

	public VersionMetadata getMetadata(String entityPath, String moduleName,

			String versionNumber) throws NoSuchVersionException ,VersionException;

	/**

	 * 

	 * 

	 * @param entityPath

	 * @param moduleName

	 * @param versionNumber

	 * @return the byte[] which determine the contents of the entity's version

	 *         pointed to by versionNumber on success

	 * @throws NoSuchVersionException if the version does not exist for the given entity.

	 * @throws VersionException if the operation fails.

	 */

	public byte[] getVersion(String entityPath, String moduleName,

			String versionNumber) throws NoSuchVersionException ,VersionException;

	/**

	 * 

	 * 

	 * @param metadata VersionMetadata object that holds the original path of the entity

	 *             in the metadata object.

	 * @param entityBytes

	 * @param newEntityPath

	 * @param moduleName

	 * @return the version number of the entity, after being renamed

	 *         successfully

	 * @throws VersionException if the operation fails.

	 */

	public String reNameEntity(VersionMetadata metadata,

			String newEntityPath, byte[] entityBytes, String moduleName)

			throws VersionException;

	/**

	 * 

	 * 

	 * @param moduleName

	 * @param tagName

	 * @param tagInfo

	 * @throws NoSuchModuleException if the module does not exist in the system

	 * @throws VersionException if the operation fails.

	 * @throws DuplicateTagNameException if a similar tag name already exists in the system

	 */

	public void tagModule(String moduleName, String tagName,

			String tagInfo) throws VersionException ,NoSuchModuleException,

			DuplicateTagNameException;

}
