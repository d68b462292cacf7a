/*
 * Implements the version-control operations by reading the module name and user name from the
 * caller's Properties. Each call is then handed to a single database-backed persistence handler
 * built on the given connection. The handler is created lazily by getPersistenceHandler and then
 * kept, so every public method calls that first. A failure in the constructor is only logged, and
 * the next call tries again. Check-in paths compare the caller's version number with the latest
 * one before writing, and diff classifies a local copy by comparing it with a stored version.
 */
package com.melsanix.versioncontrol;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class VersionAPIImpl implements VersionAPI
{
	/**
	 * Cached handler; it stays null until a creation succeeds.
	 */
	private EntityVersionPersistenceHandler persistenceHandler = null;
	private Connection con = null;

	public VersionAPIImpl (Connection con) {
		this.con = con;
		try {
			persistenceHandler = getPersistenceHandler ();
		}
		catch (Exception anye) {
			// A failure here is only printed, leaving the handler null for a later retry.
			anye.printStackTrace ();
		}
	}

	public String addVersion (VersionMetadata metadata, byte[] contents, String comments, Properties props)
		throws VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler ();
		// New entities skip the check. For an existing entity the caller's version must equal the
		// latest, so a check-in based on an older copy is refused with an unchecked
		// IllegalArgumentException.
		if (persistenceHandler.entityExists (metadata.getEntityPath (), (String) props.get ("ModuleName"))) {
			String latestVersionNumber = persistenceHandler.getLatestVersionNumber (metadata.getEntityPath (), (String) props.get ("ModuleName"));
			if (!latestVersionNumber.equals (metadata.getVersionNumber ())) {
				throw new IllegalArgumentException (new StringBuffer ("You do not have the latest version ")
				.append ("of ").append (metadata.getEntityPath ()).toString ());
			}
		}
		// The user name from props always replaces any modifiedBy already set on the metadata.
		metadata.setModifiedBy ((String) props.get ("UserName"));
		return persistenceHandler.addVersion (metadata, contents, comments, (String) props.get ("ModuleName")); 
	}

	public ModuleInfo checkoutModule (Properties props) throws NoSuchModuleException, VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler ();
		return persistenceHandler.checkoutModule ((String) props.get ("ModuleName"));
	}

	public ModuleInfo checkoutModuleByTagName (String tagName, Properties props) 
		throws NoSuchModuleException, VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler ();
		return persistenceHandler.checkoutTaggedModule (tagName, (String) props.get ("ModuleName"));
	}

	public String diff (String entityName, String versionNumber, byte[] contents, Properties props) throws NoSuchVersionException, VersionException, RemoteException
	{
		boolean olderVersion = false;
		boolean bytesChanged = false; 

		String moduleName = (String) props.get (MODULE_NAME);

		// This method and entityExists build the handler first if it is still missing.
		persistenceHandler = getPersistenceHandler ();
		if (!persistenceHandler.entityExists (entityName, moduleName))
			return ADDED_LOCAL;

		// An entity that is tracked but has no local version number cannot be compared, so it is
		// reported as a conflict.
		if (versionNumber == null)
			return CONFLICT;

		String latestVersionNumber = persistenceHandler.getLatestVersionNumber (entityName, moduleName);

		// Example: the latest version is 3 and the caller holds 2, so olderVersion is true.
		if (!(versionNumber.equals (latestVersionNumber)))
		   olderVersion = true;			


		// The bytes are compared with the caller's own version, not the latest, so the result
		// tells whether the local copy was edited.
		byte[] bytesInRepo = persistenceHandler.getVersion (entityName, versionNumber, moduleName);
		if (bytesInRepo == null) {
                	throw new NoSuchVersionException(new StringBuffer ("There is no such version in database with EntityPath ")
                		.append (entityName).append ("and VersionNumber ").append (versionNumber).toString ()); 	
		}

		// Arrays of different length count as changed without a byte scan.
		if (bytesInRepo.length == contents.length) {	// Lengths are same 
		   for (int i=0;i<contents.length;i++) {		
		     if (bytesInRepo[i] != contents[i]) {// Check the bytes if lengths are equal
			bytesChanged = true;
		     }	
		   }
		}
		else {
		   bytesChanged = true;
		}
		// Holding version 2 of latest 3 with identical bytes gives OLD; with edited bytes it gives
		// OLD_AND_LOCAL_MODIFIED.
		if (olderVersion) {
		   if (bytesChanged) 
		 	return OLD_AND_LOCAL_MODIFIED;
		   else 
		   	return OLD;
		}
		else {
		   if (bytesChanged)
			return LOCAL_MODIFIED;
		   else  
			return CURRENT;
		}
	}

	public boolean entityExists (String entityName, Properties props) throws VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler ();
		return persistenceHandler.entityExists (entityName, (String) props.get ("ModuleName"));		
	}

	public String forceCheckIn (VersionMetadata metadata, byte[] contents, String comment, Properties props) throws VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler ();
		// Unlike addVersion, no latest-version check is made, and a modifiedBy that is already set
		// is kept.
		if (metadata.getModifiedBy () == null) {
			String modifiedBy = (String) props.get ("UserName");
			metadata.setModifiedBy (modifiedBy);		
		}
		return persistenceHandler.addVersion (metadata, contents, comment, (String) props.get ("ModuleName")); 
	}

	public ModuleInfo[] getAllTagsOfModule (Properties props) throws NoSuchModuleException, VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler ();
		return persistenceHandler.getAllTagsOfModule ( (String) props.get ("ModuleName"));
	}

	public VersionMetadata[] getEntityVersionsModifiedBetween(String entityName, String startDate, String endDate, Properties props) 
		throws VersionException,RemoteException {

		persistenceHandler = getPersistenceHandler ();
		// props is not passed on, so this query is not narrowed by module name.
		return persistenceHandler.getEntityVersionsModifiedBetween (entityName, startDate, endDate );
	}


	public VersionMetadata[] getEntityVersionsModifiedBy (String entityPath, String modifiedBy, Properties props) throws VersionException,RemoteException
	{
		persistenceHandler = getPersistenceHandler ();
		// As with the date-range query, no module name is passed.
		return persistenceHandler.getEntityVersionsModifiedBy (entityPath, modifiedBy);
	}
	
	public VersionMetadata[] getHistory(String entityPath, Properties props) throws VersionException,RemoteException
	{
		persistenceHandler = getPersistenceHandler ();
		return persistenceHandler.getHistory (entityPath, (String) props.get ("ModuleName"));
	}

	public String getLatestVersionNumber (String entityPath, Properties props) throws VersionException, RemoteException 
	{
		persistenceHandler = getPersistenceHandler ();
		return persistenceHandler.getLatestVersionNumber (entityPath, (String) props.get ("ModuleName"));
	}

	public VersionMetadata getMetadata (String entityPath, String versionNumber, Properties props) 
		throws NoSuchVersionException, VersionException, RemoteException {

      		persistenceHandler = getPersistenceHandler ();
      		return persistenceHandler.getMetadata (entityPath, versionNumber, (String) props.get ("ModuleName"));
   	}

	private EntityVersionPersistenceHandler getPersistenceHandler () 
		throws VersionException {

		// Only the first successful construction is kept. An SQLException becomes a
		// VersionException and leaves the field null.
		if (persistenceHandler == null) {
			try {
    	        		persistenceHandler = new DatabaseEntityVersionPersistenceHandler (con);
			}
			catch (SQLException sqle) {
				sqle.printStackTrace ();
				throw new VersionException ("Could not get the Connection:");
			}
		}
		return persistenceHandler; 
	}

	public byte[] getVersion (String entityPath, String versionNumber, Properties props) throws NoSuchVersionException, VersionException, RemoteException
	{
      		persistenceHandler = getPersistenceHandler ();
      		return persistenceHandler.getVersion (entityPath,versionNumber, (String) props.get ("ModuleName"));
   	}

	public String reNameEntity(VersionMetadata metadata, String newEntityPath, byte[] content, String comments, Properties props) throws VersionException, RemoteException{
		persistenceHandler = getPersistenceHandler ();
		// do a check and expect that the user knows about the renamed entity
		String latestVersionNumber = persistenceHandler.getLatestVersionNumber (metadata.getEntityPath (), (String) props.get ("ModuleName"));
		if (!latestVersionNumber.equals (metadata.getVersionNumber ())) {
			throw new IllegalArgumentException (new StringBuffer ("You do not have the latest version ")
				.append ("of ").append (metadata.getEntityPath ()).toString ());
		}
		// Comments and user name are written into the caller's metadata object before it is passed
		// on.
		metadata.setComments (comments);
		metadata.setModifiedBy ((String) props.get ("UserName"));
		return persistenceHandler.reNameEntity (metadata, newEntityPath, content, (String) props.get("ModuleName"));
	}

	public void tagModule (String tagName, Properties props) 
		throws DuplicateTagNameException, NoSuchModuleException, VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler ();
		// Both the tagging user and the module come from props.
		persistenceHandler.tagModule (tagName, (String) props.get ("UserName"), (String) props.get ("ModuleName"));
	}

}
