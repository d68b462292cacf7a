package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.sql.QuickRulesPersistenceHandler;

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
 * This class implements the ruleset entity bean
 * 
 */
public class RuleSetBean implements EntityBean {

	/**
	 * Number of bean instances created for testing /reporting purposes
	 */
	private static int NUMBER_OF_INSTANCES = 0;
	/**
	 * rulesetName
	 */
	public String rulesetName = null;
	/**
	 * Value of class
	 */
	public Ruleset value = null;
	/** Unique id */
	public String guid = null;
	/** Last time ruleset was modified */
	public long modifiedTime = System.currentTimeMillis();
	/** Name of project */
	public String projectName = null;
	/** GUID of project */
	public String projectGUID = null;
	/**
	 * activeSize
	 */
	protected int activeSize = 0;
	/**
	 * ic
	 */
	protected InitialContext ic = null;
	/**
	 * The instance number of this bean
	 */
	private int instNumber;
	/**
	 * persistenceHandler
	 */
	private QuickRulesPersistenceHandler persistenceHandler = null;
	/**
	 * A storage handler to take care of the persistence issues
	 */
	private DefaultRuleSetStorageHandler storageHandler;
	/**
	 * context
	 */
	private EntityContext context;

	/**
	 * whether this is modified from DB
	 */
	private boolean modified;

	/**
	 * Constructor for RuleSetBean.
	 */
	public RuleSetBean() {
		super();
		// The counter is static and not synchronized, so instance numbers are meant only for
		// reporting.
		instNumber = ++NUMBER_OF_INSTANCES;
	}

	/**
	 * decrementActiveSize
	 * 
	 * @return int
	 */
	protected int decrementActiveSize() {
		return --activeSize;
	}

	/**
	 * ejbActivate
	 */
	public void ejbActivate() {

		// An activated instance has not been loaded, so it is marked modified to be written at the
		// next store.
		setModified(true);
	}

	/**
	 * ejbCreate
	 * 
	 * @param projectGUID
	 *            projectGUID
	 * @param rulesetName
	 *            rulesetName
	 * @param guid
	 *            guid
	 * @return RuleSetPk
	 * @throws CreateException
	 *             wrapper exception
	 * @throws DuplicateRulesetNameException
	 *             if a rule exists with same name
	 */
	public RuleSetPk ejbCreate(String projectGUID, String rulesetName,
			String guid) throws CreateException,
			DuplicateRulesetNameException {
		RuleSetPk pk = new RuleSetPk(guid);
		this.projectGUID = projectGUID;
		this.rulesetName = rulesetName;
		this.guid = guid;
		getStorageHandler().create(projectGUID, pk, this);
		initializeVariables(pk);
		return pk;
	}

	/**
	 * findAllRulesets
	 * 
	 * @return Enumeration
	 * @throws FinderException if the rulesets could not be found
	 */
	public Enumeration ejbFindAllRulesets() throws FinderException {
		Helper.debug("ejbFindAllRulesets called on bean instance # "
				+ getInstanceNumber(),getBeanName());
		return getStorageHandler().getAllRulesetNames(this);
	}

	/**
	 * findByGUID
	 * 
	 * @param guid
	 *            guid
	 * @return RuleSetPk
	 * @throws FinderException
	 *             could not find the ruleset for the given guid
	 */
	public RuleSetPk ejbFindByGUID(String guid) throws FinderException {
		RuleSetPk pk = new RuleSetPk(guid);
		return ejbFindByPrimaryKey(pk);
	}

	/**
	 * findByName
	 * 
	 * @param projectName
	 *            projectName
	 * @param rulesetName
	 *            rulesetName
	 * @return RuleSetPk
	 * @throws FinderException
	 *             some problem
	 */
	public RuleSetPk ejbFindByName(String projectName, String rulesetName)
			throws FinderException {
		persistenceHandler = new QuickRulesPersistenceHandler(true);
		// If the lookup throws, a FinderException with the project and ruleset names is raised
		// instead.
		String rulesetGUID = "";
		try {
			rulesetGUID = persistenceHandler.getRulesetGUID(getConnection(),
					projectName, rulesetName);
		} catch (RuleException e) {
			throw new FinderException("Could not find ruleset " + rulesetName
					+ " in project " + projectName);
		}
		return ejbFindByGUID(rulesetGUID);
	}

	/**
	 * findByPrimaryKey
	 * 
	 * @param pk pk
	 * @return PK
	 * @throws FinderException exception
	 */
	public RuleSetPk ejbFindByPrimaryKey(RuleSetPk pk) throws FinderException {
		// The key is returned only if storage reports it exists; the container then binds it to an
		// instance.
		boolean bRet = getStorageHandler().exists(pk, this);

		if (!bRet)
			throw new FinderException();

		return pk;
	}

	/**
	 * ejbLoad
	 */
	public void ejbLoad() {
		RuleSetPk pk = (RuleSetPk) getEntityContext().getPrimaryKey();
		getStorageHandler().load(pk, this);
		// Data that was just loaded matches storage, so the next ejbStore writes nothing.
		setModified(false);
	}

	/**
	 * ejbPassivate
	 */
	public void ejbPassivate() {
	}

	/**
	 * ejbPostCreate
	 * 
	 * @param projectGUID
	 *            projectGUID
	 * @param rulesetName
	 *            rulesetName
	 * @param guid
	 *            guid
	 * @throws CreateException
	 *             wrapper exception
	 */
	public void ejbPostCreate(String projectGUID, String rulesetName,
			String guid) throws CreateException {
		RuleSetPk pk = (RuleSetPk) getEntityContext().getPrimaryKey();
		getStorageHandler().postCreate(pk, this);
	}

	/**
	 * ejbRemove
	 * 
	 * @throws RemoveException
	 *             exception
	 */
	public void ejbRemove() throws RemoveException {
		RuleSetPk pk = (RuleSetPk) getEntityContext().getPrimaryKey();
		getStorageHandler().remove(pk, this);
		this.ejbPassivate();
	}

	/**
	 * ejbStore
	 */
	public void ejbStore() {
		// Nothing is written unless a lifecycle call or setValue has marked the bean modified
		// since the last load or store.
		if (!isItModified()) {
			return;
		}

		RuleSetPk pk = (RuleSetPk) getEntityContext().getPrimaryKey();
		getStorageHandler().store(pk, this);
		setModified(false);

	}

	/**
	 * getBeanName
	 * 
	 * @return String
	 */
	public String getBeanName() {
		return "RuleSet";
	}

	/**
	 * 
	 * Creates a connection object using the context environment parameters
	 * 
	 * @return Connection
	 * 
	 */
	public Connection getConnection() {
		try {
			// The data source is looked up under the component's environment name; both naming and
			// SQL failures are wrapped in EJBException.
			DataSource ds = (DataSource) getInitialContext().lookup(
				"java:comp/env/jdbc/dataSource");
			Connection conn = ds.getConnection();
			return conn;
		} catch (NamingException ne) {
			throw new EJBException(
				"Database connection parameters not configured properly", ne);
		} catch (SQLException sqle) {
			throw new EJBException("Could not establish connection with database", sqle);
		}
	}

	/**
	 * getEntityContext
	 * 
	 * @return EntityContext
	 */
	public EntityContext getEntityContext() {
		return context;
	}

	/**
	 * getGUID
	 * 
	 * @return String
	 */
	public String getGUID() {
		return guid;
	}

	/**
	 * getInitialContext
	 * 
	 * @return the context
	 * @throws NamingException
	 *             in case we could not create one
	 */
	public InitialContext getInitialContext() throws NamingException {
		if (ic == null) {
			ic = new InitialContext();
		}
		return ic;
	}

	/**
	 * Returns the instanceNumber.
	 * 
	 * @return int
	 */
	protected final int getInstanceNumber() {
		return instNumber;
	}

	/**
	 * getModifiedTime
	 * 
	 * @return long
	 */
	public long getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * getName
	 * 
	 * @return String
	 */
	public String getName() {
		return rulesetName;
	}

	/**
	 * getProjectGUID
	 * 
	 * @return String
	 */
	public String getProjectGUID() {
		return projectGUID;
	}

	/**
	 * getProjectName
	 * 
	 * @return String
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * Returns the storageHandler.
	 * 
	 * @return DefaultRuleSetStorageHandler
	 */
	public DefaultRuleSetStorageHandler getStorageHandler() {
		return storageHandler;
	}

	/**
	 * getValue
	 * 
	 * @return Ruleset
	 */
	public Ruleset getValue() {
		return value;
	}

	/**
	 * incrementActiveSize
	 * 
	 * @return int
	 */
	protected int incrementActiveSize() {
		return ++activeSize;
	}

	/**
	 * Initialize the instance variables
	 */
	protected void initializeVariables(RuleSetPk pk) {
		// A new bean is given its first modified time and marked dirty so that ejbStore writes it.
		this.modifiedTime = System.currentTimeMillis();
		setModified(true);
	}

	/**
	 * Returns the modified.
	 * 
	 * @return boolean
	 */
	protected boolean isItModified() {
		return modified;
	}

	/**
	 * 
	 * Closes the connection, statement and result objects
	 * 
	 * @param con
	 *            Connection
	 * @param stat
	 *            Statement
	 * @param rs
	 *            ResultSet
	 * 
	 */
	public void releaseConnection(Connection con, Statement stat, ResultSet rs) {
		// Each close runs in its own try so that one failure does not stop the rest; errors are
		// logged and not rethrown.
		try {
			if (stat != null) {
				stat.close();
			}
		} catch (SQLException sqle) {
			System.err.println("Error in closing the Statement:"
					+ sqle.getMessage());
			Helper.logException(sqle);
		}
		try {
			if (con != null) {
				if (!con.isClosed()) {
					con.close();
				}
			}
		} catch (SQLException sqle) {
			System.err.println("Error in closing the Connection:"
					+ sqle.getMessage());
			Helper.logException(sqle);
		}
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException sqle) {
			System.err.println("Error in closing the ResultSet:"
					+ sqle.getMessage());
			Helper.logException(sqle);
		}
	}

	/**
	 * setEntityContext
	 * 
	 * @param ctx
	 *            ctx
	 */
	public void setEntityContext(EntityContext ctx) {
		context = ctx;
		// The container also calls this with null; the storage handler and naming context are
		// built only for a real context.
		if (context != null) {
			try {
				setModified(true);
				storageHandler = new DefaultRuleSetStorageHandler();
				getInitialContext();
			} catch (Exception anye) {
				anye.printStackTrace();
				throw new EJBException(anye);
			}
		}
	}

	/**
	 * Sets the modified.
	 * 
	 * @param modified
	 *            modified
	 */
	protected void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * setValue
	 * 
	 * @param ruleset
	 *            ruleset
	 */
	public void setValue(Ruleset ruleset) {
		this.value = ruleset;

		// Every setValue sets a new modified time; ReteDetails compares this time to decide
		// whether to rebuild its engine.
		this.modifiedTime = System.currentTimeMillis();
		setModified(true);

	}

	/**
	 * unsetEntityContext
	 */
	public void unsetEntityContext() {
		// Handler and context are dropped so an instance leaving the pool holds nothing;
		// getInitialContext rebuilds ic if needed.
		context = null;
		this.storageHandler = null;
		ic = null;
	}

}
