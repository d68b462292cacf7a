/*
 * Implements a bean-managed entity bean for a tag, a named label on a module, keyed by a TagPk of
 * module name and tag name. Every read and write goes through a DefaultTagStorageHandler that
 * setEntityContext creates, and each lifecycle call passes it the context's primary key together
 * with this bean. A modified flag links the calls: creation and activation set it, ejbLoad clears
 * it, and ejbStore writes only while it is set.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.DuplicateTagNameException;
import com.melsanix.versioncontrol.ModuleInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This class represents an Entity Bean for Tags.
 */
public class TagBean implements javax.ejb.EntityBean {

	private EntityContext context;
	protected InitialContext ic = null;
	/**
	 * Gate for ejbStore; true means the fields may differ from storage.
	 */
	private boolean modified;
	/**
	 * Created in setEntityContext and cleared in unsetEntityContext, so lifecycle methods need a
	 * context to have been set first.
	 */
	private DefaultTagStorageHandler storageHandler;
	/**
	 * Shared by all instances; each constructor takes the next number, so the first bean built is
	 * 1.
	 */
	private static int NUMBER_OF_INSTANCES = 0; //number of instances

	public String moduleName = null;
	public String tagName = null;
	public ModuleInfo moduleInfo;

	protected int decrementActiveSize() {
		return --activeSize;
	}
	protected int activeSize = 0;
	private int instNumber;  // this instance's number

	public TagBean() {
		super();
		instNumber = (++NUMBER_OF_INSTANCES);
	}

	/**
	 * Marks the bean dirty so that a store following activation is not skipped.
	 */
	public void ejbActivate() {
		setModified(true);
	}

	/**
	 * The key comes from mInfo's module name plus tagName, so a null mInfo fails here with
	 * NullPointerException. The storage handler's create runs before initializeVariables, and
	 * initializeVariables sets the modified flag, so the next ejbStore writes the new tag.
	 */
	public TagPk ejbCreate(ModuleInfo mInfo, String tagName) 
		throws CreateException, DuplicateTagNameException {
		TagPk pk = new TagPk(mInfo.getModuleName(), tagName);
		this.moduleInfo = mInfo;
		this.moduleName = mInfo.getModuleName();
		this.tagName = tagName;
		
		getStorageHandler().create(pk, this);
		initializeVariables(pk);

		return pk;
	}

	public Enumeration ejbFindAllTagsOfModule(String moduleName) 
		throws FinderException {
		return getStorageHandler().getAllTagsOfModule(moduleName,this);
	}

	/**
	 * Hands back the same key object when storage has it; otherwise it throws a FinderException
	 * with no message.
	 */
	public TagPk ejbFindByPrimaryKey(TagPk primaryKey) throws FinderException {
		//check in storage see if exists
		if (getStorageHandler().exists(primaryKey, this))
			return primaryKey;
		else
			throw new FinderException();
	}

	/**
	 * Fields are filled from storage for the context's key. The flag is then cleared, so a load
	 * with no later changes is not written back.
	 */
	public void ejbLoad() {
		TagPk pk = (TagPk) getEntityContext().getPrimaryKey();
		getStorageHandler().load(pk, this);
		setModified(false);
	}
	public void ejbPassivate() {
		//no action
	}
	/**
	 * The key is read from the context because the container assigns it only after ejbCreate has
	 * returned.
	 */
	public void ejbPostCreate(ModuleInfo mInfo, String tagName) throws CreateException {
		TagPk pk = (TagPk) getEntityContext().getPrimaryKey();
		getStorageHandler().postCreate(pk,this);
	}
	public void ejbRemove() throws RemoveException {
	}

	/**
	 * Storage is written only while the modified flag is set, and the flag is reset afterwards, so
	 * repeated stores without changes do nothing.
	 */
	public void ejbStore() {
		 
		//only if persistent fields have been modified
		if (!isItModified()) {
			return;
		}

		TagPk pk = (TagPk) getEntityContext().getPrimaryKey();
		getStorageHandler().store(pk, this);
		setModified(false);
	}

	public String getBeanName() {
		return TagRemote.MODULE_TAG;
	}

	public Connection getConnection() throws Exception {
		DataSource ds =
			(DataSource) getInitialContext().lookup(
				"java:comp/env/jdbc/dataSource");
		return ds.getConnection();
	}

	public EntityContext getEntityContext() {
		return context;
	}

	/**
	 * Built on first use and then cached in ic until unsetEntityContext clears it.
	 */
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

	public ModuleInfo getModuleInfo() {
		return this.moduleInfo;
	}
	public String getModuleName() {
		return this.moduleName;
	}

	public DefaultTagStorageHandler getStorageHandler() {
		return storageHandler;
	}

	public String getTagName() {
		return this.tagName;
	}

	/**
	* Increments the activeSize counter and returns the new value.
	*/
	protected int incrementActiveSize() {
		return ++activeSize;
	}

	//let inheriting classes take care of this to meet specific need
	//but must have a way to initialize the member fields
	protected void initializeVariables(TagPk pk) {
		setModified(true);
	}

	protected boolean isItModified() {
		return modified;
	}

	/**
	 * Closes the ResultSet, then the Statement, then the Connection, each in its own try. One
	 * failed close is printed and logged but does not stop the others; null arguments and an
	 * already closed connection are skipped.
	 */
	public void releaseConnection(Connection con, Statement stat, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException sqle) {
			System.err.println(
				"Error in closing the ResultSet:"
					+ sqle.getMessage());
			com.melsanix.qrules.ejb.Helper.logException(sqle);
		}

		try {
			if (stat != null) {
				stat.close();
			}
		} catch (SQLException sqle) {
			System.err.println(
				"Error in closing the Statement:"
					+ sqle.getMessage());
			com.melsanix.qrules.ejb.Helper.logException(sqle);
		}

		try {
			if (con != null && !con.isClosed()) {
				con.close();
			}
		} catch (SQLException sqle) {
			System.err.println(
				"Error in closing the Connection:"
					+ sqle.getMessage());
			com.melsanix.qrules.ejb.Helper.logException(sqle);
		}
	}

	/**
	 * With a null context nothing else is set up. Otherwise the bean is marked dirty, gets a new
	 * storage handler and builds the naming context, and any failure is wrapped in EJBException.
	 */
	public void setEntityContext(javax.ejb.EntityContext ctx) {

		this.context = ctx;
		if (context != null) {
			try {
				setModified(true);
				storageHandler = new DefaultTagStorageHandler();
				getInitialContext();
			} catch (Exception anye) {
				throw new EJBException(anye);
			}
		}
	}

	private void setModified(boolean modified) {
		this.modified = modified;
	}
	/**
	 * Drops the context, handler and naming context; a later setEntityContext rebuilds them.
	 */
	public void unsetEntityContext() {

		context = null;
		storageHandler = null;
		ic = null;
	}
}
