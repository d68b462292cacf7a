package com.melsanix.qrules.api;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.util.ObjectFactory;
import com.melsanix.qrules.util.ObjectInstantiationException;
import com.melsanix.qrules.util.ObjectPool;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleSession;
import javax.rules.RuleSessionCreateException;
import javax.rules.RuleSessionTypeUnsupportedException;
import javax.rules.StatefulRuleSession;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetDeregistrationException;
import javax.rules.admin.RuleExecutionSetProvider;
import javax.rules.admin.RuleExecutionSetRegisterException;

/**
 * A RuleRuntime instance is a factory for RuleSession instances.
 *
 * @see javax.rules.RuleSession
 */
public class QRCoreImpl implements RuleRuntime, RuleAdministrator, Serializable {
    
  /** maps String uri to the registered RuleExecutionSet */
  private Map fRuleExecutionSetBindings;
  
  /** maps String uri to Integer */
  private Map fPoolSizeMap;

  /** maps String uri to ObjectPool containing StatelessRuleSession instances */
  private Map fStatelessSessionPoolMap;
  /** maps String uri to ObjectPool containing StatefulRuleSession instances */
  private Map fStatefulSessionPoolMap;
  
  /** Collection of String Uris that are  registred just so we can do uri check quickly */
  private List fRuleExecutionSetUris = new ArrayList(20);
  private LocalRuleExecutionSetProviderImpl fExecutionSetProvider;
  
  /** Map property key name for RuleExecutionSet pool size */
  public static final String RULE_EXECUTION_SET_POOL_SIZE = "RuleExecutionSetPoolSize";
  /** default RuleExecutionSet pool size */
  public static final Integer DEFAULT_POOL_SIZE = new Integer(5);
  
  private static final Logger logger;
  static Class qrCoreImplClass;

  static {
    // The Class is cached in a static field and loaded by name; if the load fails, class
    // initialization fails with NoClassDefFoundError.
    logger = LogManager.getLogger((qrCoreImplClass != null) ? qrCoreImplClass : (qrCoreImplClass = loadClass("com.melsanix.qrules.api.QRCoreImpl")));
  }

  /**
   * constructor
   */
  public QRCoreImpl() {
    super();

    // Every per-uri map is keyed by the uri string registered in registerRuleExecutionSet.
    fRuleExecutionSetBindings = new HashMap(51);
    fPoolSizeMap = new HashMap(51);
    fStatelessSessionPoolMap = new HashMap(51);
    fStatefulSessionPoolMap = new HashMap(51);
  }
  
  /**
   * static convenience method
   * @param clsName name of the class to load
   * @return Class object of the named class
   * @throws NoClassDefFoundError
   */
  static Class loadClass(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /* (non-Javadoc)
   * @see javax.rules.RuleRuntime#createRuleSession(java.lang.String, java.util.Map, int)
   */
  public synchronized RuleSession createRuleSession(
    String ruleExecutionSetUri, Map properties, int ruleSessionType)throws 
    RuleSessionTypeUnsupportedException, RuleSessionCreateException, 
    RuleExecutionSetNotFoundException, RemoteException 
  {
    // The uri list, not the bindings map, decides whether a uri is registered; both are updated
    // together when a set is registered or deregistered.
    if (!this.isUriBound(ruleExecutionSetUri)) {
      throw new RuleExecutionSetNotFoundException(ruleExecutionSetUri);
    }

    RuleSession ruleSession = null;
    if (ruleSessionType == RuleRuntime.STATELESS_SESSION_TYPE) {
      ruleSession = getStatelessRuleSession(ruleExecutionSetUri);
    } 
    else if (ruleSessionType == RuleRuntime.STATEFUL_SESSION_TYPE){
      ruleSession = getStatefulRuleSession(ruleExecutionSetUri);
    }
    else {
      throw new IllegalArgumentException("Invalid ruleSessionType: " + ruleSessionType);
    }
    // A null result here means the pool's factory failed to build a session.
    if (ruleSession == null) {
      throw new RuleSessionCreateException(
        "Could not create ruleSession for uri: " + ruleExecutionSetUri);
    }
    return ruleSession;
  }
  
  /* (non-Javadoc)
   * @see javax.rules.admin.RuleAdministrator#deregisterRuleExecutionSet(java.lang.String, java.util.Map)
   */
  public synchronized void deregisterRuleExecutionSet(String uri, Map properties)throws 
    RuleExecutionSetDeregistrationException 
  {
    // This method is synchronized, like registration and session creation, so it cannot run
    // alongside them.
    if (!isUriBound(uri)) {
      throw new RuleExecutionSetDeregistrationException(
        "URI not bound to any RuleExecutionSet: " + uri);
    }
   
    // All bookkeeping for the uri is removed before its pools are emptied. Sessions already handed
    // out still keep a reference to their old pool.
    fRuleExecutionSetUris.remove(uri);
    fRuleExecutionSetBindings.remove(uri);
    fPoolSizeMap.remove(uri);
 
    ObjectPool pool = (ObjectPool)fStatelessSessionPoolMap.remove(uri);
    if (pool !=  null) {
      pool.getPool().clear();
    }

    pool = (ObjectPool)fStatefulSessionPoolMap.remove(uri);
    if (pool !=  null) {
      pool.getPool().clear();
    }
  }
  
  /* (non-Javadoc)
   * @see javax.rules.admin.RuleAdministrator#getLocalRuleExecutionSetProvider(java.util.Map)
   */
  public synchronized LocalRuleExecutionSetProvider getLocalRuleExecutionSetProvider(Map properties)
    throws RemoteException, UnsupportedOperationException
  {
    if (fExecutionSetProvider == null) {
      fExecutionSetProvider = new LocalRuleExecutionSetProviderImpl();
    }
    return fExecutionSetProvider;
  }
  
  /* (non-Javadoc)
   * @see javax.rules.admin.RuleAdministrator#getRegistrations()
   */
  public synchronized List getRegistrations()throws RemoteException {
    // The live internal list is returned, not a copy, so a caller can change what counts as
    // registered.
    return fRuleExecutionSetUris;
  }
  
  /* (non-Javadoc)
   * @see javax.rules.admin.RuleAdministrator#getRuleExecutionSetProvider(java.util.Map)
   */
  public synchronized RuleExecutionSetProvider getRuleExecutionSetProvider(Map properties)throws 
    RemoteException, UnsupportedOperationException 
  {
    if (fExecutionSetProvider == null) {
      fExecutionSetProvider = new LocalRuleExecutionSetProviderImpl();
    }
    return fExecutionSetProvider;
  }

  /**
   * Return the stateful rule session for the given ruleExecutionSetUri, create if necessary
   * @param ruleExecutionSetUri uri associated with RuleExecutionSet
   * @return RuleSession instance for the given ruleset, or null if none could be allocated
   */
  private StatefulRuleSession getStatefulRuleSession(String ruleExecutionSetUri) {
    
    // This cast assumes the set registered for the uri was a RuleExecutionSetAdapter; a set from
    // any other provider fails here.
    RuleExecutionSetAdapter bindObj = (RuleExecutionSetAdapter) fRuleExecutionSetBindings.get(ruleExecutionSetUri);
    
    //stateful sessions also come from a per-uri pool
    ObjectPool pool = (ObjectPool)fStatefulSessionPoolMap.get(ruleExecutionSetUri);
     // The pool is created on first use for each uri, with the size saved for it in fPoolSizeMap.
     if (pool == null) {
        RuleSessionFactory factory = new RuleSessionFactory(
          RuleRuntime.STATEFUL_SESSION_TYPE, 
          ruleExecutionSetUri, bindObj);
        pool = new ObjectPool(factory, ((Integer) fPoolSizeMap.get(ruleExecutionSetUri)).intValue());
        fStatefulSessionPoolMap.put(ruleExecutionSetUri, pool);
    }
    StatefulRuleSessionImpl ruleSession = null;
    try {
      ruleSession = (StatefulRuleSessionImpl)pool.allocate();
    } 
    catch (ObjectInstantiationException re) {
      // A factory failure becomes null, and createRuleSession turns that null into
      // RuleSessionCreateException.
      return null;
    }
    // The pool is attached on every allocation so that release() returns the session to this pool.
    ruleSession.setObjectPool(pool);
    // Pooled sessions come back marked released, so the flag must be cleared before the session is
    // returned.
    ruleSession.resetReleasedFlag();
    return ruleSession;
  }

  /**
   * Return the stateless rule session for the given ruleExecutionSetUri, create if necessary
   * @param ruleExecutionSetUri uri associated with RuleExecutionSet
   * @return RuleSession instance for the given ruleset, or null if none could be allocated
   */
  private StatelessRuleSession getStatelessRuleSession(String ruleExecutionSetUri) {
    // The same cast assumption as in the stateful path applies here.
    RuleExecutionSetAdapter bindObj = (RuleExecutionSetAdapter) fRuleExecutionSetBindings.get(ruleExecutionSetUri);
    //for stateless, we use a pool for the ruleSession
    ObjectPool pool = (ObjectPool)fStatelessSessionPoolMap.get(ruleExecutionSetUri);
     if (pool == null) {
        RuleSessionFactory factory = new RuleSessionFactory(
          RuleRuntime.STATELESS_SESSION_TYPE, 
          ruleExecutionSetUri, bindObj);
        pool = new ObjectPool(factory, ((Integer) fPoolSizeMap.get(ruleExecutionSetUri)).intValue());
        fStatelessSessionPoolMap.put(ruleExecutionSetUri, pool);
    }
    StatelessRuleSessionImpl ruleSession = null;
    try {
      ruleSession = (StatelessRuleSessionImpl)pool.allocate();
    } 
    catch (ObjectInstantiationException re) {
      return null;
    }
    ruleSession.setObjectPool(pool);
    ruleSession.resetReleasedFlag();
    return ruleSession;
  }

  /**
   * Returns true if the fRuleExecutionSetUris list contains the uri
   * @param uri uri to check
   * @return true if uri is bound
   */
  private boolean isUriBound(String uri) {
    return (fRuleExecutionSetUris.contains(uri));
  }

  /* (non-Javadoc)
   * @see javax.rules.admin.RuleAdministrator#registerRuleExecutionSet(java.lang.String, javax.rules.admin.RuleExecutionSet, java.util.Map)
   */
  public synchronized void registerRuleExecutionSet(String uri, RuleExecutionSet ruleExecutionSet, Map properties)throws 
    RuleExecutionSetRegisterException, RemoteException 
  {
    if (this.isUriBound(uri)) {
      throw new RuleExecutionSetRegisterException("URI also bound: " + uri);
    }

    //add to our list
    fRuleExecutionSetUris.add(uri);

    // The pool size must be an Integer; a value of any other type in the map throws
    // ClassCastException at this point.
    fRuleExecutionSetBindings.put(uri, ruleExecutionSet);
    Integer poolSize = null;
    if (properties != null) {
      poolSize = (Integer)properties.get(RULE_EXECUTION_SET_POOL_SIZE);
    }
    if (poolSize == null) {
      // The default size of 5 is used when the map is null or holds no size value.
      poolSize = DEFAULT_POOL_SIZE;
    }
    fPoolSizeMap.put(uri, poolSize);
  }

  /**
   * factory for Stateful and Stateless RuleSession instances
   */
  private static class RuleSessionFactory implements ObjectFactory {
  
    /** session type */
    private int fSessionType;
    /** uri */
    private String fUri;
    /** RuleExecutionSetAdapter instance */
    private RuleExecutionSetAdapter fRuleExecutionSetAdapter;
    /** metadata object */
    private RuleExecutionSetMetadataImpl fMetadata;
    
  
    /**
     * constuctor
     */
    public RuleSessionFactory(
      int sessionType, 
      String uri, 
      RuleExecutionSetAdapter adapter)
   {
      fSessionType = sessionType;
      fUri = uri;
      fRuleExecutionSetAdapter = adapter;
            
      // The metadata is built once per factory, so every session from one pool shares a single
      // metadata object.
      String name = fRuleExecutionSetAdapter.getName();
      String desc = fRuleExecutionSetAdapter.getDescription();
      fMetadata = new RuleExecutionSetMetadataImpl(fUri, name, desc);
    }

    /**
     * init a new RuleSession instance
     * @return pooled object init
     */
    public Object createNewInstance() throws ObjectInstantiationException {
      Object retVal = null;
      try {
        // Any type other than stateless produces a stateful session; the callers pass only the two
        // legal codes.
        if (fSessionType == RuleRuntime.STATELESS_SESSION_TYPE) {
          retVal = new StatelessRuleSessionImpl(
            fMetadata, 
            fRuleExecutionSetAdapter);
        }
        else {
          retVal = new StatefulRuleSessionImpl(
            fMetadata, 
            fRuleExecutionSetAdapter);
        }
      }
      catch (Exception re) {
        // Constructor failures are wrapped, so callers only need to handle
        // ObjectInstantiationException.
        throw new ObjectInstantiationException(re);
      }
      return retVal;
    }        
  }

}
