package com.melsanix.qrules.ejb;

import com.melsanix.qrules.aliases.AliasSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
 * Entity bean class which represents the AliasSet.
 *
 */
public class AliasSetBean implements EntityBean {

	// Number of instances created so far
	private static int NUMBER_OF_INSTANCES = 0;

    // The instance number for this object
    private int instNumber;

	// The handler for the storage.
    private DefaultAliasSetStorageHandler storageHandler;

	// The InitialContext to be used for JNDI lookups
    protected InitialContext ic = null;

	// The EntityContext for this bean
    private EntityContext context;

    // Used to find out what is the number of active instances
    protected int activeSize = 0;

    // used to find out is some state variable has changed
    private boolean modified;

	// The name for the alias set.
    public String name=null;

	// The alias set value. This could change at run time.
    public AliasSet value = null;

    // This is the Globally Unique Identifier for the alias set
    public String guid=null;

    // the entity id
    public String entityId = null;

    // the language code
    public String languageCode = "en_US";

    // Time at which the last modification was made.
    public long modifiedTime = System.currentTimeMillis();


    /**
     * A constructor to create an alias set bean
     */
    public AliasSetBean(){
        // Each constructed instance takes the next number from a static counter shared by all
        // instances, so the first bean gets 1; the increment is not synchronized.
        instNumber = ++ NUMBER_OF_INSTANCES;
	}

    /**
	 * Used to decrement the active size. This will be useful to find out the
	 * instance which can be passivated
	 */
    protected int decrementActiveSize()
    {
        return --activeSize;
	}


    /**
	 * This method is called when the bean is activated; marks the state as
	 * modified.
	 */
    public void ejbActivate()
    {
        // Marking the state modified on activation makes the next ejbStore write the row even if
        // nothing was changed after activation.
        setModified(true);
	}

    /**
	 * This method is called during the executing of "create" method on home
	 * interface
	 */
    public AliasSetPk ejbCreate( String entityId, String guid, String name, String languageCode) throws CreateException
    {
        // The key is built from the GUID alone; entityId and name only go onto the bean and the
        // insert.
        AliasSetPk pk = new AliasSetPk(guid);
        this.entityId = entityId;
        this.guid = guid;
        this.name = name;
        // The insert runs before initializeVariables, so a failed insert throws CreateException
        // and leaves the bean's modified flag and time unchanged.
        getStorageHandler().create(entityId, pk, this, languageCode);
        // Marks the new bean modified, so the first ejbStore in the transaction writes its state.
        initializeVariables(pk);
        return pk;
	}


    /**
	 * This method is called during the executing of "findByGUID" method on home
	 * interface
	 */
    public AliasSetPk ejbFindByGUID(String guid) throws FinderException {
        AliasSetPk pk = new AliasSetPk(guid);
        if (!getStorageHandler().exists(pk, this)) {
            throw new FinderException();
        }
        return pk;
    }

    /**
     * This method is called during the executing of "findByName" method on home
     * interface
     */
    public AliasSetPk ejbFindByName(String name) throws FinderException {
        // The name is wrapped as if it were a GUID, so this finder only succeeds when a row's key
        // column equals the given name.
        AliasSetPk pk = new AliasSetPk( name );
        if ( !getStorageHandler().exists( pk, this ) ){
            throw new FinderException();
        }
        return pk;
    }

    /**
	 * This method is called during the executing of "findByPrimaryKey" method on home
	 * interface
	 */
    public AliasSetPk ejbFindByPrimaryKey(AliasSetPk pk) throws FinderException
    {
        if (!getStorageHandler().exists(pk, this)) {
            throw new FinderException();
        }
        return pk;
    }

    /**
	 * This method is called when the container has to synchronize its in-memory
	 * state with underlying persistent store. This is where the state is to be
	 * loaded from the persistent store.
	 */
    public void ejbLoad()
    {
        // Requires setEntityContext to have run with a non-null context; otherwise both the
        // context and the storage handler are null here.
        AliasSetPk pk = (AliasSetPk) getEntityContext().getPrimaryKey();
        getStorageHandler().load(pk, this);
        // Cleared after loading because the in-memory state now matches the row; a later setValue
        // sets it again.
        setModified(false);
	}


    /**
	 * This method is called when the bean goes into the available pool. Used as
	 * a signal to the bean to release any resources it is holding currently
	 */
    public void ejbPassivate()
    {
	}


    /**
	 * Called when the bean container has finished creating the bean. Used by the
	 * bean to do any additional initialization
	 */
    public void ejbPostCreate( String entityId, String guid, String name, String languageCode)
    throws CreateException
    {
        AliasSetPk pk = (AliasSetPk) getEntityContext().getPrimaryKey();
        // The handler writes only when a value is already set; a bean created without a value
        // keeps only the key columns from the insert.
        getStorageHandler().postCreate(pk, this);
	}

    /**
	 * This method is called when the container wants to remove this bean
	 */
    public void ejbRemove() throws RemoveException
    {
        AliasSetPk pk = (AliasSetPk) getEntityContext().getPrimaryKey();
        getStorageHandler().remove(pk, this);
        // Runs the passivation hook after the row is deleted, so any release of resources added
        // there also happens on remove.
        this.ejbPassivate();
	}

    /**
	 * This method is called when the container has to synchronize its in-memory
	 * state with underlying persistent store. The container calls ejbStore when
	 * a transaction is committed. This is where the state is to be stored into
	 * the persistent store.
	 */
    public void ejbStore()
    {
        // Skips the database round trip when nothing changed since the last load or store.
        if (!isItModified())
            return;
        AliasSetPk pk = (AliasSetPk) getEntityContext().getPrimaryKey();
        getStorageHandler().store(pk, this);
        // Cleared only after store returns; a failing store throws and leaves the flag set.
        setModified(false);
	}

    /**
	 * This implementation is used in the utility functions where a short bean
	 * name should be used
	 */
    public String getBeanName()
    {
    	return "AliasSet";
	}

	/**
     * A helper method for the bean
     */
    public Connection getConnection()
    {
    try{
        // Looked up on every call, so each caller gets its own connection and must hand it back
        // through releaseConnection.
        DataSource ds = (DataSource)getInitialContext().lookup("java:comp/env/jdbc/dataSource");
        return ds.getConnection();
    }
    catch (NamingException ne){
            // Both failures are rethrown as the unchecked EJBException, so callers see no checked
            // exception from this method.
            throw new EJBException("Database connection parameters not configured properly",ne);
        }
        catch (java.sql.SQLException sqle){
            throw new EJBException("Could not establish connection with database",sqle);
        }
    }

    /**
	 * Obtains the entity context referred in the bean
	 */
    public EntityContext getEntityContext()
    {
        return context;
    }

    public String getEntityId() {
        return this.entityId;
    }

    public String getGUID() {
        return guid;
    }

    public InitialContext getInitialContext() throws NamingException{
        // The context is created lazily once and then reused until unsetEntityContext clears it.
        if(ic==null){
            ic = new InitialContext();
        }
        return ic;
    }

    /**
	 * Used by any subclass to obtain the number assigned to instance
	 */
    protected final int getInstanceNumber()
    {
        return instNumber;
    }

    /**
     * @return the languageCode
     */
    public String getLanguageCode() {
        return this.languageCode;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

	/**
	 * The method to get the alias set name
	 */

    public String getName(){
        return name;
    }

    /**
     * Obtains the handler which handles the storage
     */
    public DefaultAliasSetStorageHandler getStorageHandler()
    {
        return storageHandler;
    }

    /**
     * Should return the alias set value.
     */
    public AliasSet getValue(){
        return this.value;
    }

    /**
	 * Used to increment the size of the active bean
	 */
    protected int incrementActiveSize()
    {
        return ++activeSize;
	}


    /**
	 * Used to initialize the instance variables
	 */
	protected void initializeVariables( AliasSetPk pk){
        // Stamps the time of creation; store writes this value into the row's modified time
        // column.
        this.modifiedTime = System.currentTimeMillis();
		setModified( true );
    }

    /**
	 * used to find out what is state of the variables
	 */
    protected boolean isItModified(){
		return modified;
	}

    /**
     * Release the connection from the bean
     *
     * @param con The database connection
     * @param stat The statement
     * @param rs The result set
     */
    public void releaseConnection( Connection con, Statement stat, ResultSet rs ){
        try{
            // Each close has its own try block, so a failure closing one resource still lets the
            // others close. The connection is closed before the result set.
            if(stat!=null)
                stat.close();
        }
        catch(SQLException sqle){
            System.err.println("Error in closin the Statement:"+sqle.getMessage());
            Helper.logException(sqle);
        }

        try{
            // An already closed connection is skipped.
            if(con!=null)
            if(!con.isClosed())
                con.close();
        }
        catch(SQLException sqle){
            System.err.println("Error in closin the Connection:"+sqle.getMessage());
            Helper.logException(sqle);
        }

        try {
            if( rs!=null )
                rs.close();
        }
        catch(SQLException sqle){
            System.err.println("Error in closing ResultSet:"+sqle.getMessage());
            Helper.logException(sqle);
        }
    }

    /**
	 * This method is called after the object is created or reinitialized from
	 * the pooled state. Used as a signal to the bean and to obtain some of the
	 * container resources.
	 */
    public void setEntityContext( EntityContext ctx )
    {
        // set the variables
        context = ctx;
        // create the handler, and get the reference for this bean
        if(context != null){
            try {
                setModified( true );
                storageHandler = new DefaultAliasSetStorageHandler();
                getInitialContext();
            }
            catch (Exception anye) {
                Helper.logException( anye );
                throw new EJBException( anye );
            }

        }
	}

    /**
	 * Used to indicate whether some state of the instance has changed.
	 */
    protected void setModified( boolean modified )
    {
        this.modified = modified;
	}
    /**
     *  This is used to set the alias set value
     */
    public void setValue( AliasSet value ) {
        this.value = value;
        // The time changes on every set, even to an equal value, so the next load re-parses
        // instead of taking the unchanged shortcut.
        this.modifiedTime = System.currentTimeMillis();
        setModified( true );
    }

    /**
	 * Releases the context, the storage handler and the initial context
	 */
    public void unsetEntityContext(){
        // Dropping the handler and context here means a pooled instance needs a new
        // setEntityContext before any finder or lifecycle call.
        context = null;
        storageHandler = null;
        ic = null;
	}


}
