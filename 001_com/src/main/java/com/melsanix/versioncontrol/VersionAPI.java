package com.melsanix.versioncontrol;

import java.rmi.RemoteException;
import java.util.Properties;

public interface VersionAPI
{
	/**
	 Adds a version of the specified <code>VersionMetadata</code> in repository for which
	 <code>contents</code> isthe byte array.
	 
	 Please note that for every <code>addVersion</code> call, the Date should also be stored.
	 
	 @param metadata <code>VersionMetdata</code> object supplied by new version of entity
	 @param contents byte array which is the new version of the entity
	 @return string which is the new version number 
	**/
	public String addVersion (VersionMetadata metadata, byte[] contents, String comments, Properties props) throws VersionException, RemoteException; 
	
	/**
	 * Checks out the latest versions of all the entities in the module
	 *
	 * This method returns the latest versions of all the entities in a module 
	 *	@param props contains the name of the module for which information is needed.
	 *	@return ModuleInfo object with the module name, tag name, tag description and of various items 
	 *		stored in module. 
	**/ 	
	public ModuleInfo checkoutModule (Properties props) throws NoSuchModuleException, VersionException, RemoteException;


	/**
	 * Checks out the  versions of all the entities in the module 
	 *
	 * This method returns the specified versions of all the entities in a module. 
	 *	@param tagName contains the name of the tag which identifies a module
	 *	@param props contains the name of the module. multiple Modules are attached to every project
	 *	@return ModuleInfo object containing the module name, tag name and various items stored in the
	 *		module 
	**/ 	
	public ModuleInfo checkoutModuleByTagName (String tagName, Properties props) 
		throws NoSuchModuleException, VersionException, RemoteException;

	
	/**
	 * Performs diff (local byte array, server's ) 
	 *
	 * This method does a diff between local byte array and server's last version for which 
	 * versionNumber is specified.
	 * If the local byte array is 'Written over' then only repository check happens. If the byte 
	 * array is added then no repository check happens
 	**/ 
	public String diff (String entityName, String versioNumber, byte[] contents, Properties props) throws NoSuchVersionException, VersionException, RemoteException;

	/**
	 * Checks if the specified entity exists
	 * 
	 * Check whether the specified entity exists in the repository
	**/ 
	public boolean entityExists (String entityName, Properties props) throws VersionException, RemoteException;

	/**
	 * Checks in a new version even if the user has not checked out the latest version
	 * 
	 * Checks in a new version even if the versionNumber in VersionMetadata is not the 
	 * latest version number for entityPath 
	**/ 
	public String forceCheckIn (VersionMetadata metadata, byte[] contents, String comments, Properties props) throws VersionException, RemoteException;

	/**
	 * Gets all the tag information related to a module
	 *
	 * This method returns all the tag information for a given module and for a given tagName in an array.
	 *@param props contains the name of the module for which tag information is needed.
	 *@return array of ModuleInfos which has information of module such as tag name, module name,
	 * entities and versions of each entity stored for a tag name. If no module exists with specified name
	 * an empty array is returned and no error is reported. 	
	**/
	public ModuleInfo[] getAllTagsOfModule (Properties props) throws NoSuchModuleException, VersionException, RemoteException;


	/**
	 * Gets the list of versions that are added between startDate and endDate for a given entityPath
	 * 
	 * Returns an array of VersionMetadata objects
	 *	@param entityName name of the entity for which history is required
	 *	@param startDate starting date 
	 *	@param endDate end date 
	 *	@return Array of <code>VersionMetadata</code><br>
	 *	Each <code>VersionMetadata</code> object has Name/Version Number/timestamp/UserName ....
	 *	So that interesting information can be printed for the user.
	**/ 
	public VersionMetadata[] getEntityVersionsModifiedBetween(String entityName, String startDate, String endDate, Properties props) 
		throws VersionException,RemoteException;


	/**
	 * Gets the list of versions that are added by specified ModifiedBy for a given entityPath
	 * 
	 * Returns an array of VersionMetadata objects
	 *	@param entityPath name of the entity for which history is required
	 *	@param modifiedBy user who added the versions 
	 *	@return Array of <code>VersionMetadata</code><br>
	 *	Each <code>VersionMetadata</code> object has Name/Version Number/timestamp/UserName ....
	 *	So that interesting information can be printed for the user
	**/ 
	public VersionMetadata[] getEntityVersionsModifiedBy (String entityPath, String modifiedBy, Properties props) throws VersionException,RemoteException;


	/**
	 Gets the history for a given entityPath from the repository
	 
	 @param entityPath String representing entity whose history has to be found out
	 @return Array of <code>VersionMetadata</code><br>
	 Each <code>VersionMetadata</code> object has Name/Version Number/timestamp/UserName ....
	 So that interesting information can be printed for the user.
	**/ 
	public VersionMetadata[] getHistory(String entityPath, Properties props) throws VersionException,RemoteException;


	/**
	 Gets the latest version information for the specified entityPath
	 
	 @param entityPath String representing entity whose latest version number is required
	 @return latest version number of the entity
	**/
	public String getLatestVersionNumber (String entityPath, Properties props) throws VersionException, RemoteException;


	/**
	 Gets the specified version information 
	 
	 @param entityPath represents the entity for which version information is needed. 
	 @param versionNumber version number of the entity for which metadata information is needed.
	 @return metadata of the specified version of entity entityPath
	**/
	public VersionMetadata getMetadata (String entityPath, String versionNumber, Properties props) 
		throws NoSuchVersionException, VersionException, RemoteException; 


	/**
	 Gets the specified version  information 
	 
	 @param entityPath name of the entity for which version is needed. 
	 @return simply returns the specified version of entity entityPath
		 <br> This method fails if the version is not properly specified.
	**/
	public byte[] getVersion (String entityPath, String versionNumber, Properties props) 
		throws NoSuchVersionException, VersionException, RemoteException;


	/**
	 * Checks in a new version even if the user has re-named the entity with old VersionNumber.
	 * 
	 * Since we store full entityPaths in versioning system, rename operation may lead to
	 * loosing idetity of versions. Hence this method is needed to tell the user that he needs 
	 * to call this method
	**/ 
	public String reNameEntity(VersionMetadata metadata, String newEntityPath, byte[] contents, String comments, Properties props) 
		throws VersionException, RemoteException;	 

	
	/**
	 * Stamps the Tag Name with the filter for the ModuleName
	 * 
	**/ 
	public void tagModule (String tagName, Properties props) 
		throws DuplicateTagNameException, NoSuchModuleException, VersionException, RemoteException;	 

	/**
	 * Fourteen-digit timestamp pattern: year, month, day, hour, minute, second.
	 */
	public static final String DATE_FORMAT = "yyyyMMddHHmmss";
	public static final String DEFAULT_ENTITY_DETAILS="0000000000";
	/**
	 * The values from here to CONFLICT are the possible results of diff.
	 */
	public static final String CURRENT = "Current";
	public static final String OLD = "Old";
	public static final String LOCAL_NOT_EXIST = "Does Not Exist Locally";
	public static final String LOCAL_MODIFIED = "Locally Modified";
	public static final String OLD_AND_LOCAL_MODIFIED = "Locally Modified Older Version";
	public static final String ADDED_LOCAL = "Added Locally";
	public static final String CONFLICT = "Conflict";

	/**
	 * Property keys read from the props argument by the methods of this interface.
	 */
	public static final String USER_NAME = "UserName";
	public static final String MODULE_NAME = "ModuleName";
}
