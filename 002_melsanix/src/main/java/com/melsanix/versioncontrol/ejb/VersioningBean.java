/*
 * Implements the versioning session bean behind VersioningRemote. Each business method reads the
 * module name from the caller's Properties under "ModuleName", and tagModule also reads
 * "UserName". Each then builds a new EJBEntityVersionPersistenceHandler through
 * getPersistenceHandler and passes the work to it, so no call depends on a handler left by an
 * earlier one. addVersion and reNameEntity first require the caller's version to be the latest
 * stored one, forceCheckIn skips that check, and diff classifies a local copy against the
 * repository.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.DuplicateTagNameException;
import com.melsanix.versioncontrol.EntityVersionPersistenceHandler;
import com.melsanix.versioncontrol.ModuleInfo;
import com.melsanix.versioncontrol.NoSuchModuleException;
import com.melsanix.versioncontrol.NoSuchVersionException;
import com.melsanix.versioncontrol.VersionException;
import com.melsanix.versioncontrol.VersionMetadata;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Bean implementation class for Enterprise Bean: Versioning
 */
public class VersioningBean implements javax.ejb.SessionBean {

	/**
	 * Overwritten at the start of each business method and read only within that same call.
	 */
	private EntityVersionPersistenceHandler persistenceHandler = null;

	// Contains a reference to the current session context.
	private SessionContext context;
	protected InitialContext ic = null;

	/**
	 * Shared by all instances; each constructor takes the next number.
	 */
	private static int NUMBER_OF_INSTANCES = 0; //number of instances
	private int instNumber;
	// this instance's number

	/**
	 * The main constructor for the session bean
	 */
	public VersioningBean() {
		super();
		instNumber = (++NUMBER_OF_INSTANCES);
	}

	/**
	 * Optimistic check: when the entity already exists in the module, the metadata's version
	 * number must equal the latest stored one or IllegalArgumentException is thrown. A new entity
	 * skips the check, and the result is whatever string the handler's addVersion returns.
	 */
	public String addVersion(
		VersionMetadata data,
		byte[] fileBytes,
		String revText,
		Properties options)
		throws VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler();
		
		if (persistenceHandler.entityExists(data.getEntityPath(), (String)options.get("ModuleName"))){
			String latestVersioNumber = persistenceHandler.getLatestVersionNumber(data.getEntityPath(), (String)options.get("ModuleName"));
			// Example: a stored latest of "1.3" and data carrying "1.2" throw here, so a stale
			// copy cannot be checked in over newer work.
			if (!latestVersioNumber.equals(data.getVersionNumber())){
				throw new IllegalArgumentException("You do not have the latest version of "+ data.getEntityPath());
			}
		}
		
		return persistenceHandler.addVersion(data,					
			fileBytes,
			revText,(String)options.get("ModuleName"));
	}

	public ModuleInfo checkoutModule(Properties options)
		throws
			NoSuchModuleException,
			VersionException,
			RemoteException {
		//return a ModuleInfo for them
		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.checkoutModule((String)options.get("ModuleName"));
	}

	public ModuleInfo checkoutModuleByTagName(
		String tagName,
		Properties options)
		throws
			NoSuchModuleException,
			VersionException,
			RemoteException {

		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.checkoutTaggedModule(
			tagName,(String)options.get("ModuleName"));
	}

	/**
	 * Returns one of six strings: "Added Locally", "Conflict", "Old", "Locally Modified Older
	 * Version", "Locally Modified" or "Current". The result depends on whether the entity exists,
	 * whether the caller's version is the latest, and whether fileBytes match the stored bytes of
	 * that same version.
	 */
	public String diff(
		String entityPath,
		String version,
		byte[] fileBytes,
		Properties options)
		throws
			NoSuchVersionException,
			VersionException,
			RemoteException {

		byte[] bytesInRepo = null;
		boolean bytesChanged = false;
		boolean olderVersion = false;
		String moduleName = (String)options.get("ModuleName");

		persistenceHandler = getPersistenceHandler();
		//if the File not exists in repository , then added locally
		if (!persistenceHandler.entityExists(entityPath, moduleName)) {
			return "Added Locally";
		}

		//if, for whatever reason, we dont find version number, we will assume conflict
		if (version == null) return "Conflict";

		//check to see if it is an older version
		String latestVersionNumber =
			persistenceHandler.getLatestVersionNumber(entityPath, moduleName);
		if (!version.equals(latestVersionNumber)) {
			olderVersion = true;
		}

		// Fetches the caller's own version rather than the latest, so local edits are judged
		// against the copy they started from.
		bytesInRepo =
			persistenceHandler.getVersion(entityPath, version, moduleName);
		if (bytesInRepo == null) {
			throw new NoSuchVersionException(
				"There is no such version in database with EntityPath "
					+ entityPath
					+ "and VersionNumber "
					+ version);
		} else {
			// Arrays of different lengths count as changed at once; equal lengths are compared
			// byte by byte, stopping at the first difference.
			if (bytesInRepo.length == fileBytes.length) {
				for (int i = 0; i < fileBytes.length; i++) {
					if (bytesInRepo[i] != fileBytes[i]) {
						bytesChanged = true;
						break;
					}
				}
			} else
				bytesChanged = true;
		}

		// Example: the caller holds "1.2" while the latest is "1.3", so identical bytes give "Old"
		// and differing bytes give "Locally Modified Older Version"; on "1.3" the results are
		// "Current" or "Locally Modified".
		if (olderVersion) {
			if (bytesChanged)
				return "Locally Modified Older Version";
			else
				return "Old";
		} else if (bytesChanged) {
			return "Locally Modified";
		} else
			return "Current";
	}

	public void ejbActivate() {}

	public void ejbCreate() {
		// no action
	}

	public void ejbPassivate() {
	}

	/**
	 * Drops the context references; no other state is held between calls.
	 */
	public void ejbRemove() {
		context = null;
		ic = null;
	}

	/*
	 * Always reports that the entity exists.
	 */
	public boolean entityExists(String entityPath, Properties props) throws VersionException {
		return true;
	}

	/**
	 * Same hand-off as addVersion but without the latest-version check, so it stores the new
	 * version whichever version the caller started from.
	 */
	public String forceCheckIn(
		VersionMetadata data,
		byte[] fileBytes,
		String revText,
		Properties options)
		throws VersionException, RemoteException {

		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.addVersion(data, fileBytes, revText, (String)options.get("ModuleName"));
	}

	public ModuleInfo[] getAllTagsOfModule(Properties options)
		throws
			NoSuchModuleException,
			VersionException,
			RemoteException {
		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.getAllTagsOfModule((String)options.get("ModuleName"));
	}

	public String getBeanName() {
		return VersioningRemote.VERSIONING_BEAN;
	}

	public VersionMetadata[] getEntityVersionsModifiedBetween(
		String entityPath,
		String startDate,
		String endDate,
		Properties options)
		throws VersionException, RemoteException {

		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.getEntityVersionsModifiedBetween(
			entityPath,
			startDate,
			endDate);
	}

	public VersionMetadata[] getEntityVersionsModifiedBy(
		String entityPath,
		String modifiedBy,
		Properties options)
		throws VersionException, RemoteException {

		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.getEntityVersionsModifiedBy(
			entityPath,
			modifiedBy);
	}

	public VersionMetadata[] getHistory(String entityPath, Properties options)
		throws VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.getHistory(entityPath,(String)options.get("ModuleName"));
	}

	public InitialContext getInitialContext() throws NamingException {
		if (ic == null)
			ic = new InitialContext();
		return ic;
	}

	/**
	* @return This instance's number
	*/
	protected final int getInstanceNumber() {
		return instNumber;
	}

	public String getLatestVersionNumber(String entityPath,Properties options)
		throws VersionException, RemoteException {

		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.getLatestVersionNumber(
			entityPath,(String)options.get("ModuleName"));
	}

	public VersionMetadata getMetadata(
		String entityPath,
		String version,
		Properties options)
		throws
			NoSuchVersionException,
			VersionException,
			RemoteException {
		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.getMetadata(entityPath, version,(String)options.get("ModuleName"));
	}

	/**
	 * Builds a fresh handler on every call; any exception from its constructor is printed and
	 * rethrown as VersionException with the cause's message appended.
	 */
	private EntityVersionPersistenceHandler getPersistenceHandler()
		throws VersionException {

		try {
			return new EJBEntityVersionPersistenceHandler();
		} catch (Exception e) {
			e.printStackTrace();
			throw new VersionException(
				"Exception instanciating EJBEntityVersionPersistenceHandler"
					+ e.getMessage());
		}
	}

	public byte[] getVersion(
		String entityPath,
		String version,
		Properties options)
		throws
			NoSuchVersionException,
			VersionException,
			RemoteException {

		persistenceHandler = getPersistenceHandler();
		return persistenceHandler.getVersion(entityPath, version,(String)options.get("ModuleName"));
	}

	/**
	 * Unlike addVersion, the latest-version check runs without first testing that the entity
	 * exists. The handler receives the metadata, the new path, the bytes and the module name.
	 */
	public String reNameEntity(
		VersionMetadata data,
		String newEntityPath,
		byte[] fileBytes,
		String revText, Properties options)
		throws VersionException, RemoteException {
		persistenceHandler = getPersistenceHandler();
		
		String latestVersioNumber = persistenceHandler.getLatestVersionNumber(data.getEntityPath(), (String)options.get("ModuleName"));
		if (!latestVersioNumber.equals(data.getVersionNumber())){
			throw new IllegalArgumentException("You do not have the latest version of "+ data.getEntityPath());
		}
		
		return persistenceHandler.reNameEntity(data,newEntityPath,fileBytes,(String)options.get("ModuleName"));
	}

	/**
	 * Stores the session context and creates the initial context.
	 * @param ctx javax.ejb.SessionContext
	 */
	public void setSessionContext(javax.ejb.SessionContext ctx) {
		context = ctx;
		// Only a non-null context triggers the naming lookup, and a naming failure surfaces as
		// EJBException.
		if (context != null) {
			try {
				getInitialContext();

			} catch (Exception anye) {
				throw new EJBException(anye);
			}
		}
	}

	public void tagModule(
		String tagName,		
		Properties options)
		throws
			DuplicateTagNameException,
			NoSuchModuleException,
			VersionException,
			RemoteException {

		persistenceHandler = getPersistenceHandler();
		// Passes the tag name, the caller's "UserName" option and the module name, in that order.
		persistenceHandler.tagModule(tagName,(String)options.get("UserName"),(String)options.get("ModuleName"));
	}
}
