package com.melsanix.accesscontrol.ejb;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.qrules.ejb.Helper;
import com.melsanix.util.uid.GUIDGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This implementation of the EntityBean uses an
 * external DataStore. The data stored in the DataStore corresponds
 * to the XML representation of a permission set.
 * Instance of this bean is an abstraction to this data in the DataStore
 */

public class PermissionSetBean implements EntityBean {

	public String permissionSetId;
	public String name = null;
	public AbstractPermissionSet value = null;
	public long modifiedTime;

	private boolean modified;
	private DefaultPermissionSetStorageHandler storageHandler;
	protected InitialContext ic = null;
	private EntityContext context;
	/**
	 * Static counter shared by every instance; it is incremented without synchronisation, so
	 * numbers can repeat under concurrent construction.
	 */
	private static int NUMBER_OF_INSTANCES = 0;
	private int instNumber;
	protected int activeSize = 0;
	private static final String PERMISSIONSET_IDENTIFIER = "PS";

	public PermissionSetBean() {
		super();
		instNumber = ++NUMBER_OF_INSTANCES;

	}

	/**
	 * used to decrement the active size
	 * @return the new active size
	 */
	protected int decrementActiveSize() {

		return --activeSize;
	}

	/**
	 * This method is called when the the instance is drawn out 
	 * of pool for active proccesing. The bean is marked as modified.
	 */
	public void ejbActivate() {
		// An activated instance is marked modified so its next ejbStore always writes.
		this.setModified(true);
	}

	/**
	 * Create an instance of the object in the datastore
	 * @param name
	 * @return a PermissionSetPK representing the key to the bean in the db
	 * @throws CreateException
	 */
	public PermissionSetPK ejbCreate(String name)
		throws CreateException, DuplicatePermissionsetNameException {
		//Generate A GUID to uniquely identify the row
		this.permissionSetId =
			GUIDGenerator.generateGUID(PERMISSIONSET_IDENTIFIER);
		// The key is a fresh GUID; name uniqueness is not checked here, only id uniqueness in
		// create.
		PermissionSetPK key = new PermissionSetPK(this.permissionSetId);
		this.name = name;
		this.getStorageHandler().create(key, this);
		// Sets modifiedTime to the creation time and marks the bean dirty.
		initializeVariables(key);
		return key;

	}

	/**
	 * returns the keys of all permission sets
	 * @return - Enumeration
	 * @throws FinderException
	 */
	public Enumeration ejbFindAllPermissionSets() throws FinderException {
		return this.getStorageHandler().getAllPermissionSetNames(this);

	}
	/**
	 * returns the PermissionSetPK assoc with the name
	 * @param name
	 * @return
	 * @throws FinderException
	 */
	public PermissionSetPK ejbFindByName(String name) throws FinderException {
		// Checks first so that a missing name raises a FinderException, not the EJBException
		// thrown by getPermissionSetIdFromName.
		if (this
			.getStorageHandler()
			.exists(name, this) == false) {
			throw new FinderException();
		} else {
			return new PermissionSetPK(
				this.getStorageHandler().getPermissionSetIdFromName(name, this));
		}
	}

	public PermissionSetPK ejbFindByPrimaryKey(PermissionSetPK key)
		throws FinderException {
		// Returns the given key unchanged once a row with that id exists.
		if (this.getStorageHandler().exists(key, this) == false) {
			throw new FinderException();
		} else {
			return key;
		}
	}

	public void ejbLoad() {
		PermissionSetPK key = (PermissionSetPK) this.getEntityContext().getPrimaryKey();
		this.getStorageHandler().load(key, this);
		// A freshly loaded bean matches the database, so nothing is written until it changes.
		this.setModified(false);
	}

	public void ejbPassivate() {

	}

	public void ejbPostCreate(String name) throws CreateException {
		PermissionSetPK key =
			(PermissionSetPK) this.getEntityContext().getPrimaryKey();
		this.getStorageHandler().postCreate(key, this);
	}

	/**
	 * Called when the bean is deleted from the persistent data store.
	 */
	public void ejbRemove() throws RemoveException {
		PermissionSetPK key =
			(PermissionSetPK) this.getEntityContext().getPrimaryKey();
		this.getStorageHandler().remove(key, this);
		// ejbPassivate is empty, so this call has no effect.
		this.ejbPassivate();
	}

	/**
	 * Called when contents of the bean are persisted to the persistent data store
	 */

	public void ejbStore() {

		// Skips the database write when nothing changed since the last load or store.
		if (this.isItModified() == false) {
			return;
		}

		PermissionSetPK key =
			(PermissionSetPK) this.getEntityContext().getPrimaryKey();
		this.getStorageHandler().store(key, this);
		// The flag is cleared only after store returns; a failed store throws first and leaves the
		// bean dirty.
		this.setModified(false);

	}

	public String getBeanName() {
		return "PermissionSet";
	}

	/**
	 * returned a connection after peeking the JNDI cache
	 * @return Connection
	 */
	public Connection getConnection() {
		try {
			// A new connection is fetched on every call; callers must hand it back through
			// releaseConnection.
			DataSource ds =
				(DataSource) this.getInitialContext().lookup(
					"java:comp/env/jdbc/dataSource");
			return ds.getConnection();
		} catch (NamingException ne) {
			throw new EJBException(
				"Database connection parameters not configured properly",
				ne);
		} catch (SQLException sqle) {
			throw new EJBException(
				"Could not establish connection with database",
				sqle);
		}
	}

	/**
	 * return the EntityContext which has been associated with this particular bean.
	 * @return EntityContext
	 */
	public EntityContext getEntityContext() {
		return this.context;
	}

	public InitialContext getInitialContext() throws NamingException {
		// The naming context is created lazily and reused until unsetEntityContext clears it.
		if (this.ic == null) {

			this.ic = new InitialContext();
		}
		return this.ic;
	}
	protected final int getInstanceNumber() {
		return this.instNumber;
	}

	/**
		* @return the modifiedTime
		*/
	public long getModifiedTime() {
		return modifiedTime;
	}

	/**
		* @return the name
		*/
	public String getName() {
		return name;
	}

	public String getPermissionSetId() {
		return permissionSetId;
	}

	/**
		* @return the storageHandler
		*/
	public DefaultPermissionSetStorageHandler getStorageHandler() {
		return storageHandler;
	}

	/**
		* @return the permissionSet
		*/
	public AbstractPermissionSet getValue() {
		return value;
	}

	/**
	 * increment the active size by one
	 * @return the new active size
	 */
	protected int incrementActiveSize() {
		return ++activeSize;
	}

	protected void initializeVariables(PermissionSetPK key) {
		this.modifiedTime = System.currentTimeMillis();
		this.setModified(true);
	}

	protected boolean isItModified() {
		return modified;
	}

	/**
	 * releases the connection and all the associated sql services from the Bean
	 * @param con - the connection
	 * @param stat - the Statement
	 * @param rs - the ResultSet
	 */
	public void releaseConnection(
		Connection con,
		Statement stat,
		ResultSet rs) {

		// Each resource is closed in its own try, so one failure does not stop the others from
		// closing. Null arguments are skipped.
		try {
			if (stat != null) {
				stat.close();
			}
		} catch (SQLException sqle) {

			System.err.println(
				"Error in closing the Statement:" + sqle.getMessage());
			Helper.logException(sqle);
		}

		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException sqle) {
			System.err.println(
				"Error in closing the ResultSet:" + sqle.getMessage());
			Helper.logException(sqle);
		}
		try {
			if (con != null && con.isClosed() == false) {
				con.close();
			}
		} catch (SQLException sqle) {
			System.err.println(
				"Error in closing the Connection:" + sqle.getMessage());
			Helper.logException(sqle);
		}

	}
	/**
	 * Associate the context (of how the instance was obtained, pools.)
	 * @param ctx
	 */
	public void setEntityContext(EntityContext ctx) {
		this.context = ctx;
		// A non-null context gets a new storage handler and an eager JNDI context, so naming
		// errors surface here as an EJBException.
		if (context != null) {
			try {
				this.setModified(true);
				this.storageHandler =
					new DefaultPermissionSetStorageHandler();
				this.getInitialContext();
			} catch (Exception anye) {
				throw new EJBException(anye);
			}
		}
	}

	/**
		* @param modified the modified to set
		*/
	protected void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
		* @param permissionSet the permissionSet to set
		*/
	public void setValue(AbstractPermissionSet permissionSet) {
		this.value = permissionSet;
		// Every new value stamps the current time, which is what lets a later reload detect the
		// change.
		this.modifiedTime = System.currentTimeMillis();
		this.setModified(true);
	}
	/**
	 removes the EntityContext from the EntityBean 
	 */
	public void unsetEntityContext() {
		this.context = null;
		this.storageHandler = null;
		this.ic = null;
	}
}
