/*
 * Bean-managed entity bean for one rules project, with all persistence handed to a
 * DefaultProjectStorageHandler that each lifecycle callback calls with the context's primary key
 * and the bean itself. A modified flag is set on activation, creation and setValue and cleared
 * after load and store, so ejbStore writes only when something changed. Finding by name asks a
 * QuickRulesPersistenceHandler for the GUID over a connection from the JNDI DataSource, then
 * defers to the GUID and primary-key finders, which only check that the key exists.
 * setEntityContext must run first, since it builds both handlers that the callbacks and finders
 * use.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Project;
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

public
class    ProjectBean
implements
         EntityBean
{   private static int NUMBER_OF_INSTANCES = 0;
    /**
     * Filled from a class-wide counter in the constructor, so the first bean built gets 1, the
     * second 2, and so on.
     */
    private        int instNumber;

    private DefaultProjectStorageHandler storageHandler;
    protected InitialContext             ic                  = null;
    private   EntityContext              context;
    private   QuickRulesPersistenceHandler persistenceHandler = null;
    /**
     * Changed only through incrementActiveSize and decrementActiveSize, each of which returns the
     * new value.
     */
    protected int                        activeSize          = 0;

    /**
     * Dirty flag: true means the next ejbStore must write the state through the storage handler.
     */
    private boolean                      modified;
    public  String                       name                = null;
    public  Project                      value               = null;
    public  String                       guid                = null;

    /**
     * Change stamp, reset by initializeVariables and setValue; readers compare it through
     * getModifiedTime to spot a new value.
     */
    public  long                         modifiedTime        = System.currentTimeMillis();

    public
    ProjectBean()
    {   instNumber          = ++NUMBER_OF_INSTANCES;
    }

    protected
      int
    decrementActiveSize()
    {   return --activeSize;
    }

    /**
     * Marks the bean dirty on activation, so the next ejbStore writes even if no value was set
     * since.
     */
    public
      void
    ejbActivate()
    {   setModified(true);
    }

    /**
     * Records the guid and name, lets the storage handler create the entity (a clash may raise
     * DuplicateProjectNameException), then stamps the time and marks it dirty; the returned key
     * becomes the entity's primary key.
     */
    public
      ProjectPk
    ejbCreate(String guid, String name) throws CreateException,
                                               DuplicateProjectNameException
    {   ProjectPk pk            = new ProjectPk(guid);
        this.guid               = guid;
        this.name               = name;

        getStorageHandler().create(pk, this);
        initializeVariables(pk);
        return pk;
    }

    /**
     * The storage handler builds the Enumeration, given this bean.
     */
    public
      Enumeration
    ejbFindAllProjects() throws FinderException
    {   return getStorageHandler().getAllProjectNames(this);
    }
    
    public
      ProjectPk
    ejbFindByGUID(String key) throws FinderException
    {   ProjectPk pk          = new ProjectPk(key);
        return ejbFindByPrimaryKey(pk);
    }
    
    /**
     * Turns a project name into its GUID and then runs the GUID finder.
     */
    public
      ProjectPk
    ejbFindByName(String name) throws FinderException
    {   String projectGUID    = "";
        
        // NoSuchProjectException becomes a FinderException saying the project does not exist; any
        // other RuleException becomes one carrying its message.
        try
        {   projectGUID       = persistenceHandler.getProjectGUID(
                                                     getConnection(), name);
        }catch(NoSuchProjectException e)
        {   throw new FinderException("The project " +
                                      name + " does not exist");
        }catch(RuleException re)
        {   throw new FinderException("Exception while finding project " +
                                      name + " : " + re.getMessage());
        }
        
        return ejbFindByGUID(projectGUID);
    }

    /**
     * Only checks existence: it hands back the same key it was given, or throws a FinderException
     * with no message when the handler reports none.
     */
    public
      ProjectPk
    ejbFindByPrimaryKey(ProjectPk pk) throws FinderException
    {   if(!getStorageHandler().exists(pk, this)) throw new FinderException();
        return pk;
    }

    /**
     * Reloads state for the context's key and clears the dirty flag, so a following ejbStore
     * writes nothing unless the value changes.
     */
    public
      void
    ejbLoad()
    {   ProjectPk pk        = (ProjectPk)getEntityContext().getPrimaryKey();
        getStorageHandler().load(pk, this);
        setModified(false);
    }

    public void ejbPassivate() {}
    
    /**
     * By now the context holds the key returned from ejbCreate, which the handler's postCreate
     * step receives.
     */
    public
      void
    ejbPostCreate(String guid, String name) throws CreateException
    {   ProjectPk pk        = (ProjectPk)getEntityContext().getPrimaryKey();
        getStorageHandler().postCreate(pk, this);
    }

    public
      void
    ejbRemove() throws RemoveException
    {   ProjectPk pk        = (ProjectPk)getEntityContext().getPrimaryKey();
        getStorageHandler().remove(pk, this);
        // ejbPassivate has an empty body here.
        ejbPassivate();
    }
    
    /**
     * Skips the write entirely when the bean is not dirty, then clears the flag after a successful
     * store.
     */
    public
      void
    ejbStore()
    {   if(!isItModified()) return;

        ProjectPk pk        = (ProjectPk)getEntityContext().getPrimaryKey();
        getStorageHandler().store(pk, this);
        setModified(false);
    }

    public
      String
    getBeanName()
    {   return ProjectBeanBI.PROJECT;
    }

    /**
     * Looks up the DataSource under java:comp/env/jdbc/dataSource through the cached
     * InitialContext and opens a new connection; naming and SQL failures become EJBExceptions. The
     * caller owns the connection and can close it with releaseConnection.
     */
    public
      Connection
    getConnection()
    {   try
        {   DataSource ds   = (DataSource)getInitialContext().lookup("java:comp/env/jdbc/dataSource");
            return ds.getConnection();
        }catch(NamingException ne)
        {   throw new EJBException("Database connection parameters not configured properly", ne);
        }catch(SQLException sqle)
        {   throw new EJBException("Could not establish connection with database", sqle);
        }
    }

    public
      EntityContext
    getEntityContext()
    {   return context;
    }
    
    public
      String
    getGUID()
    {   return guid;
    }

    /**
     * Built lazily once per bean and reused until unsetEntityContext clears it.
     */
    public
      InitialContext
    getInitialContext() throws NamingException
    {   if(ic == null) ic   = new InitialContext();
        return ic;
    }
    
    protected
      final
        int
    getInstanceNumber()
    {   return instNumber;
    }

    public long getModifiedTime() { return modifiedTime; }

    public String getName() { return name; }
    
    public
      DefaultProjectStorageHandler
    getStorageHandler()
    {   return storageHandler;
    }

    public Project getValue() { return value; }

    protected
      int
    incrementActiveSize()
    {   return ++activeSize;
    }
    
    /**
     * Stamps modifiedTime with the current time and marks the bean dirty.
     */
    protected
      void
    initializeVariables(ProjectPk pk)
    {   modifiedTime    = System.currentTimeMillis();
        setModified(true);
    }

    protected
      boolean
    isItModified()
    {   return modified;
    }

    /**
     * Each non-null resource is closed in its own try, so a failure is printed and logged through
     * Helper without stopping the other closes; the connection is closed only if it is still open.
     */
    public
      void
    releaseConnection(Connection con, Statement stat, ResultSet rs)
    {   try
        {   if(stat!=null) stat.close();
        }catch(SQLException sqle)
        {   System.err.println("Error in closing the Statement:" + sqle.getMessage());
            Helper.logException(sqle);
        }
        
        try
        {   if(con!=null && !con.isClosed()) con.close();
        }catch(SQLException sqle)
        {   System.err.println("Error in closing the Connection:" + sqle.getMessage());
            Helper.logException(sqle);
        }
        
        try
        {   if(rs!=null) rs.close();
        }catch(SQLException sqle)
        {   System.err.println("Error in closing the ResultSet:" + sqle.getMessage());
            Helper.logException(sqle);
        }
    }

    /**
     * Stores the context and, when it is not null, builds the storage handler, the InitialContext
     * and a persistence handler; any failure is printed and rethrown as an EJBException.
     */
    public
      void
    setEntityContext(EntityContext ctx)
    {   context             = ctx;
        if(context!=null)
        {   try
            {   setModified(true);
                storageHandler  = new DefaultProjectStorageHandler();
                getInitialContext();
                persistenceHandler
                                = new QuickRulesPersistenceHandler(true);
            }catch(Exception e)
            {   e.printStackTrace();
                throw new EJBException(e);
            }
        }
    }

    protected
      void
    setModified(boolean modified)
    {   this.modified       = modified;
    }

    /**
     * Replaces the project, stamps modifiedTime and marks dirty, so the next ejbStore writes and
     * clients comparing getModifiedTime see a change.
     */
    public
      void
    setValue(Project value)
    {   this.value          = value;

        modifiedTime        = System.currentTimeMillis();
        setModified(true);
    }

    /**
     * Drops the context, storage handler and naming context; persistenceHandler is kept.
     */
    public
      void
    unsetEntityContext()
    {   context             = null;
        storageHandler      = null;
        ic                  = null;
    }
}
