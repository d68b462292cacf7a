/*
 * Entity bean for a single stored version of an entity, keyed by entity path and version number.
 * Persistence is handed to a DefaultEntityVersionStorageHandler, which is given the bean itself
 * and works with its public fields. The container calls setEntityContext first, which builds the
 * handler and naming context; unsetEntityContext drops them. After that come ejbCreate then
 * ejbPostCreate, or ejbLoad, with ejbStore writing only while the modified flag is set. Removal is
 * always refused.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.qrules.ejb.Helper;
import com.melsanix.util.uid.GUIDGenerator;
import com.melsanix.versioncontrol.EntityInfo;
import com.melsanix.versioncontrol.VersionMetadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This is the bean class for the EntityVersionBean enterprise bean.
 */
public class EntityVersionBean implements javax.ejb.EntityBean {

	private int instNumber;

	/**
	 * Shared by all instances; each constructor call increments it and keeps the result, so
	 * instances are numbered from 1 in creation order.
	 */
	private static int NUMBER_OF_INSTANCES = 0;

	private DefaultEntityVersionStorageHandler storageHandler;

	protected InitialContext ic = null;

	private EntityContext context;

	protected int activeSize = 0;

	/**
	 * Gates ejbStore: it is set by setEntityContext, ejbActivate and create, and cleared after
	 * load and after a store.
	 */
	private boolean modified;
	
	public  static int CURRENT_BRANCH = 1;

	public VersionMetadata versionMetadata = null;

	public EntityInfo entityInfo = null;

	/**
	 * Null means the bytes are not in memory yet; getEntityBytes then asks the handler to load
	 * them.
	 */
	public byte[] entityBytes = null;

	public String dataId = null;

	public String versionId = null;

	public String entityId = null;

	public EntityVersionBean() {
		this.instNumber = ++(NUMBER_OF_INSTANCES);
	}

	protected int decrementActiveSize() {
		return --(this.activeSize);
	}

	public void ejbActivate() {
		this.setModified(true);
	}

	public EntityVersionPk ejbCreate(VersionMetadata metadata,
			String newEntityPath, byte[] entityBytes, String moduleName)
			throws javax.ejb.CreateException {

		// Every create takes a fresh version id from GUIDGenerator with the prefix "VR".
		String id = GUIDGenerator.generateGUID("VR");
		EntityVersionPk pk = new EntityVersionPk(metadata.getEntityPath(),
				metadata.getVersionNumber());
		this.versionId = id;
		this.versionMetadata = metadata;
		this.entityBytes = entityBytes;
		// The id, metadata and bytes must already be on the bean here, because the handler is
		// passed this bean rather than the values.
		this.getStorageHandler().create(newEntityPath, pk, this, moduleName);
		pk.versionNum = metadata.getVersionNumber();
		this.initializeVariables(pk);
		return pk;
	}

	public EntityVersionPk ejbCreate(VersionMetadata metadata,
			byte[] entityBytes, String moduleName)
			throws javax.ejb.CreateException {
		String id = GUIDGenerator.generateGUID("VR");
		EntityVersionPk pk = new EntityVersionPk(metadata.getEntityPath(),
				metadata.getVersionNumber());

		this.versionId = id;

		this.versionMetadata = metadata;

		this.entityBytes = entityBytes;
		this.getStorageHandler().create(pk, this, moduleName);

		pk.versionNum = metadata.getVersionNumber();
		this.initializeVariables(pk);
		return pk;
	}

	public java.util.Enumeration ejbFindAllEntitiesOfModule(String moduleName)
			throws javax.ejb.FinderException {
		return this.getStorageHandler().getLatestEntityVersionsOfModule(
				moduleName, this);
	}

	public java.util.Enumeration ejbFindAllVersionsOfEntity(String entityPath)
			throws javax.ejb.FinderException {
		return this.getStorageHandler().getAllEntityVersionsByPath(entityPath,
				this);
	}

	public java.util.Enumeration ejbFindByEntityPathAndModifiedBy(
			String entityPath, String user) throws javax.ejb.FinderException {

		return this.getStorageHandler().getAllEntityVersionsByPathAndModifiedBy(
				entityPath, user, this);

	}

	/**
	 * This is the single key finder
	 */
	public EntityVersionPk ejbFindByEntityPathAndVersionNumber(
			String entityPath, String verNo) throws javax.ejb.FinderException {

		// Builds the composite key and reuses the primary key finder's existence check.
		EntityVersionPk pk = new EntityVersionPk(entityPath, verNo);

		return this.ejbFindByPrimaryKey(pk);
	}

	public EntityVersionPk ejbFindByPrimaryKey(EntityVersionPk pk)
			throws javax.ejb.FinderException {

		// Returns the same key object it was given, or throws with the path and version in the
		// message.
		if (this.getStorageHandler().exists(pk, this)) {
			return pk;
		} else {
			throw new FinderException("No entity found with name "
					+ pk.entityPath + " and version " + pk.versionNum);
		}

	}

	public java.util.Enumeration ejbFindByStartDateEndDateAndEntityPath(
			String startDate, String endDate, String entityPath)
			throws FinderException {

		return this.getStorageHandler()
				.getAllEntityVersionsByStartDateEndDateAndEntityPath(startDate,
						endDate, entityPath, this);

	}

	public EntityVersionPk ejbFindLatestVersionByEntityPath(String entityPath)
			throws javax.ejb.FinderException {

		return this.getStorageHandler().getLatestEntityVersionByEntityPath(
				entityPath, this);
	}

	/**
	 * The key comes from the container context; after the handler fills the fields, the flag is
	 * cleared so an ejbStore with no change in between writes nothing.
	 */
	public void ejbLoad() {
		EntityVersionPk pk = (EntityVersionPk) this.getEntityContext()
				.getPrimaryKey();
		this.getStorageHandler().load(pk, this);
		this.setModified(false);

	}

	public void ejbPassivate() {
	}

	public void ejbPostCreate(VersionMetadata metadata, String newEntityPath,
			byte[] entityBytes, String moduleName)
			throws javax.ejb.CreateException {
		EntityVersionPk pk = (EntityVersionPk) this.getEntityContext()
				.getPrimaryKey();
		this.getStorageHandler().postCreate(pk, this);
	}

	public void ejbPostCreate(VersionMetadata metadata, byte[] entityBytes,
			String moduleName) throws javax.ejb.CreateException {
		EntityVersionPk pk = (EntityVersionPk) this.getEntityContext()
				.getPrimaryKey();
		this.getStorageHandler().postCreate(pk, this);
	}

	/**
	 * Always throws, so no version can be removed through the bean.
	 */
	public void ejbRemove() throws javax.ejb.RemoveException {
		throw new RemoveException("EntityVersions cannot be deleted!");
	}
	
	public void ejbStore() {
		// Skips the handler entirely when nothing set the modified flag since the last load or
		// store.
		if (!this.isItModified()) {
			return;
		}

		EntityVersionPk pk = (EntityVersionPk) this.getEntityContext()
				.getPrimaryKey();
		this.getStorageHandler().store(pk, this);
		this.setModified(false);
	}

	public String getBeanName() {
		return "EntityVersion";
	}

	public Connection getConnection() throws Exception {

		// Looks up the data source on every call; each connection returned should be handed back
		// through releaseConnection.
		DataSource ds = (DataSource) this.getInitialContext().lookup(
				"java:comp/env/jdbc/dataSource");

		return ds.getConnection();

	}

	public byte[] getEntityBytes() {
		// Only a call that finds the bytes still null goes to the handler.
		if (this.entityBytes == null){
			this.getStorageHandler().loadEntityBytes(this);
		}
		return this.entityBytes;
	}

	public javax.ejb.EntityContext getEntityContext() {
		return this.context;
	}

	public EntityInfo getEntityInfo() {
		return this.entityInfo;
	}

	public InitialContext getInitialContext() throws NamingException {
		// Created on first use and reused until unsetEntityContext clears it.
		if (this.ic == null) {

			ic = new InitialContext();
		}
		return ic;
	}

	protected final int getInstanceNumber() {
		return this.instNumber;
	}

	public VersionMetadata getMetadata() {
		return this.versionMetadata;
	}

	public DefaultEntityVersionStorageHandler getStorageHandler() {
		return this.storageHandler;
	}

	protected int incrementActiveSize() {
		return ++(this.activeSize);
	}

	protected void initializeVariables(EntityVersionPk pk) {
		// Marks the new instance as modified so the first ejbStore after create reaches the
		// handler.
		this.setModified(true);
	}

	protected boolean isItModified() {
		return this.modified;
	}

	public void releaseConnection(Connection con, Statement stat, ResultSet rs) {

		// Each resource is closed in its own try, result set first, then statement, then
		// connection, so a failure on one still lets the rest close. Errors are printed and
		// logged, never rethrown.
		try {

			if (rs != null)
				rs.close();
		} catch (java.sql.SQLException sqle) {
			System.err.println("Error in closing the ResultSet:"
					+ sqle.getMessage());
			Helper.logException(sqle);
		}
		try {

			if (stat != null)
				stat.close();
		} catch (java.sql.SQLException sqle) {
			System.err.println("Error in closing the Statement:"
					+ sqle.getMessage());
			Helper.logException(sqle);
		}
		try {
			// Skips a connection that already reports itself closed.
			if (con != null && !(con.isClosed())) {
				con.close();
			}
		} catch (java.sql.SQLException sqle) {
			System.err.println("Error in closing the Connection:"
					+ sqle.getMessage());
			Helper.logException(sqle);
		}

	}

	public void setEntityContext(EntityContext ctx) {
		this.context = ctx;
		// A null context is only stored. A non-null one gets a new storage handler and naming
		// context, and any failure there is rethrown as EJBException.
		if (this.context != null) {
			try {
				this.setModified(true);
				this.storageHandler = new DefaultEntityVersionStorageHandler();
				this.getInitialContext();
			} catch (Exception exception) {
				throw new EJBException(exception);
			}
		}
	}

	protected void setModified(boolean modified) {
		this.modified = modified;
	}

	public void unsetEntityContext() {
		// Clears the context, handler and naming context, so the next setEntityContext rebuilds
		// them.
		this.context = null;
		this.storageHandler = null;
		this.ic = null;
	}
}
