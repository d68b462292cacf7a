package com.melsanix.qrules.api;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.Rete;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.network.ReteFact;
import com.melsanix.qrules.network.XmlReteFact;
import com.melsanix.qrules.network1.BvReteFact;
import com.melsanix.qrules.network1.FlowEngine;
import com.melsanix.qrules.network1.IRuleEngineMediator;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.xml.XMLObject;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.rules.Handle;
import javax.rules.InvalidHandleException;
import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.StatefulRuleSession;

/**
 * The implementation for the <code>StatefulRuleSession</code> interface.
 *
 *
 */

public class StatefulRuleSessionImpl extends AbstractRuleSession
implements StatefulRuleSession, Serializable {

  /**
   * Resolves the class object through the cached static field and class$, loading the class by
   * name on first use.
   */
  private static final Logger logger =
  LogManager.getLogger(
      (StatefulRuleSessionImpl.class$com$melsanix$qrules$api$StatefulRuleSessionImpl != null
          ? StatefulRuleSessionImpl.class$com$melsanix$qrules$api$StatefulRuleSessionImpl
          : (StatefulRuleSessionImpl.class$com$melsanix$qrules$api$StatefulRuleSessionImpl = class$("com.melsanix.qrules.api.StatefulRuleSessionImpl"))));

  /**
   * Rete instance of a StatefulRuleSession.
   */
  private Rete fRete;

  /**
   * FlowEngine instance of a StatefulRuleSession.
   */
  private FlowEngine fFlowEngine;

  /**
   * StatefulRuleSession object was constructed/reset
   * at this timestamp.
   */
  private long fSessionTimeStamp;

   /**
   * Classloader for this StatefulRuleSession.
   */
  ClassLoader factClassLoader;
  
  /**
   * List to hold the handles of the fact.
   */
  private List handleList;
  
  private String projDir = null;
  
  /**
   * Default constructor for a StatefulRuleSessionImpl.
   * @param metadata RuleExecutionSetMetaData for this session.
   * @param ruleExecutionSetAdapter Rule execution set that this instance applies against.
   * @exception RuleException
   * @exception ReteException
   */
  public StatefulRuleSessionImpl(
      RuleExecutionSetMetadataImpl metadata, RuleExecutionSetAdapter ruleExecutionSetAdapter)
          throws RuleException, ReteException {
    // Passes 0 as the session type code; the stateless session passes 1.
    super(metadata, ruleExecutionSetAdapter, 0);
    handleList = new ArrayList();
    Ruleset rs = ruleExecutionSetAdapter.getRuleset();
    Ruleset globalRuleset = ruleExecutionSetAdapter.getGlobalRuleset();
    projDir = ruleExecutionSetAdapter.getProjectsDir();
    // Exactly one engine is built: Rete for plain rulesets, FlowEngine for flow rulesets. Each
    // method below picks its path by testing fRete for null.
    if (!rs.isFlowRuleset()) {
      fRete = new Rete(rs);
    }
    else {
      IRuleEngineMediator mediator = new JSR94RuleEngineMediator(projDir);
      // If FlowEngine construction fails, the error is printed and rethrown, so no session is
      // created without an engine.
      try {
      fFlowEngine = new FlowEngine(rs, mediator, globalRuleset);
      }
      catch(RuleException e) {
	e.printStackTrace();
	throw e;
      }
    }
    // Every handle carries this timestamp; validateHandle rejects handles made before the last
    // reset.
    fSessionTimeStamp = System.currentTimeMillis();
  }

  /**
   * Method to add a fact to the Rete network.
   * Returns the handle of the fact.
   */
  public Handle addObject (Object fact) throws
  RemoteException, InvalidRuleSessionException {

    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    try {
      int factId = 0;
      // On the flow path a null fact is not asserted and gets a handle with fact id 0.
      if(fRete != null) {
	factId = fRete.assertFact(fact);
      }
      else {
	if(fact != null) {
	  factId = fFlowEngine.assertFact(fact);
	}
      }
      HandleImpl handle = new HandleImpl();
      handle.setFactInfo(factId, fSessionTimeStamp);
      handleList.add(handle);
      return handle;
    }
    catch (RuleException ex) {
      if (ex.getRootException()!=null) {
        throw new InvalidRuleSessionException(ex.getMessage(), ex.getRootException());
      } else {
        throw new InvalidRuleSessionException(ex.getMessage());
      }
    }
  }
  
  
  /**
   * Method to add a bunch of facts to the Rete network.
   * Returns the handles of the facts.
   */
  public List addObjects(List facts) throws
  RemoteException, InvalidRuleSessionException {

    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    if (facts == null) {
      return null;
    }
    // Handles come back in the same order as the facts. An exception part way leaves the earlier
    // facts asserted.
    List retList = new ArrayList(facts.size());
    Iterator iterator = facts.iterator();
    while (iterator.hasNext()) {
      Handle handle = addObject(iterator.next());
      retList.add(handle);
    }
    return retList;
  }

  static Class class$com$melsanix$qrules$api$StatefulRuleSessionImpl;

   static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException forName) {
      throw new NoClassDefFoundError(forName.getMessage());
    }
  }
 
  
  
  
  /**
   * Method to check whether a fact is present in the
   * Rete network.
   */
  public boolean containsObject(Handle objectHandle) throws
  RemoteException, InvalidRuleSessionException, InvalidHandleException {

    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    validateHandle(objectHandle);
    int factId = ((HandleImpl) objectHandle).getFactId();
    // The fact id is looked up in whichever engine the session uses; null means the fact has been
    // retracted.
    if (fRete!= null) {
      return (fRete.getReteFactById(factId) != null);
    }
    else {
      return (fFlowEngine.getReteFactById(factId) != null);
    }
  }


  /**
   * Method to run the rete algo.
   */
  public void executeRules() throws
  RemoteException, InvalidRuleSessionException {

    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    try {
      if(fRete != null) {
	System.out.println("Rete Engine Started Running.....");
	fRete.run();
      }
      else {
	System.out.println("Flow Engine Started Running.....");
	fFlowEngine.run();
      }
    }
    catch (RuleException ex) {
      if (ex.getRootException()!=null) {
        throw new InvalidRuleSessionException(ex.getMessage(),
            ex.getRootException());
      } else {
        throw new InvalidRuleSessionException(ex.getMessage());
      }
    }
  }
  

  /**
   * Method to get the handles of the fact.
   */
  public List getHandles()
  throws RemoteException, InvalidRuleSessionException {
    // Returns the live list, so caller changes affect the session. The released check is not made
    // here.
    return handleList;
  }

  
  /**
   * Method to get the fact corresponding to
   * the handle.
   */
  public Object getObject(Handle handle) throws
  RemoteException, InvalidRuleSessionException, InvalidHandleException {
    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    validateHandle(handle);
    int factId = ((HandleImpl) handle).getFactId();
    ReteFact fact = null;
    BvReteFact bFact = null;
    if(fRete != null) {
      fact = fRete.getReteFactById(factId);
    }
    else {
      bFact = fFlowEngine.getReteFactById(factId);
    }
    // A missing fact means the handle is still current but its object has left working memory.
    if(fRete != null) {
      if (fact == null) {
	throw new InvalidHandleException(
	"Object of handle removed from working memory!");
      }
      return fact.getFact();
    }
    else {
      if(bFact == null) {
	throw new InvalidHandleException(
	"Object of handle removed from working memory!");
      }
      return bFact.getFact();
    }
  }
  

  /**
   * Method to get the fact in the Rete using RuleExecutionSetAdapters default
   * object filter.
   */
  public List getObjects() throws
  RemoteException, InvalidRuleSessionException {
    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    // The filter is created again on every call from the adapter's current default class name.
    ObjectFilter objectFilter = super.fRuleExecutionSetAdapter.getDefaultObjectFilterInstance();
    return getObjects(objectFilter);
  }
  
  
  /**
   * Method to get the fact from the Rete using a specified object filter.
   */
  public List getObjects(ObjectFilter filter) throws
  RemoteException, InvalidRuleSessionException {
    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    int count = 0;
    if(fRete != null) {
      count = fRete.getFactsCount();
    }
    else {
      count = fFlowEngine.getFactsCount();
    }
    List retList = new ArrayList(count);
    System.out.println(new StringBuffer("Count ").append(count).toString());
    // Walks facts by index from 0 to count minus 1, passing each through the filter; a null result
    // leaves that fact out.
    for (int i =0; i<count; i++) {
      ReteFact rf = null;
      BvReteFact bRf = null;
      Object obj = null;
      if(fRete != null) {
	rf = fRete.getReteFactByIndex(i);
	obj = filter.filter(rf.getFact());
      }
      else {
	bRf = fFlowEngine.getReteFactByIndex(i);
	obj = filter.filter(bRf.getFact());
      }
      if (obj != null) {
	System.out.println(new StringBuffer("Count Object").append(obj).toString());
	retList.add(obj);
      }
    }
    return retList;
  }
  

  /**
   * Method to remove the fact from the Rete.
   */
  public synchronized void removeObject(Handle handleObject) throws
  RemoteException, InvalidRuleSessionException, InvalidHandleException {

    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    validateHandle(handleObject);
    HandleImpl h = (HandleImpl) handleObject;
    int factId = h.getFactId();
    try {
      if(fRete != null) {
	fRete.retractFact(factId);
      }
      else {
	fFlowEngine.retractFactId(factId);
      }
      // The handle leaves handleList only after the engine retraction succeeds.
      handleList.remove(h);
    }
    catch (RuleException ex) {
      if (ex.getRootException()!=null) {
        throw new InvalidRuleSessionException(ex.getMessage(), ex.getRootException());
      } else {
        throw new InvalidRuleSessionException(ex.getMessage());
      }
    }
  }
  

  /**
   * Method to reset the rete algo.
   * The session time stamp is reset and the Rete reset method is invoked.
   */
  public void reset()
  throws RemoteException, InvalidRuleSessionException {

    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    // The timestamp changes before the engine reset, so every handle issued earlier fails
    // validateHandle from here on, even when the reset falls in the same millisecond.
    fSessionTimeStamp = Math.max(System.currentTimeMillis(), fSessionTimeStamp + 1);
    handleList.clear();
    try {
      if(fRete != null) {
	fRete.reset();
      }
      else {
	fFlowEngine.reset();
      }
    }
    catch (RuleException ex) {
      if (ex.getRootException()!=null) {
        throw new InvalidRuleSessionException(ex.getMessage(), ex.getRootException());
      } else {
        throw new InvalidRuleSessionException("Unable to reset working memory: "
            + ex.getMessage());
      }
    }
  }


  /**
   * Method to update an object in the Rete.
   */
  public synchronized void updateObject(
      Handle objectHandle,
      Object newObject)
        throws RemoteException, InvalidRuleSessionException,
        InvalidHandleException {

    if (isReleased()) {
      throw new InvalidRuleSessionException("Session has been released");
    }
    validateHandle(objectHandle);
    // XMLObject instances cannot be update targets; this check runs before the handle's fact is
    // looked up.
    if (newObject instanceof XMLObject) {
      throw new InvalidHandleException(
          "Cannot update instances of com.melsanix.qrules.xml.XMLObject");
    }
    HandleImpl h = (HandleImpl) objectHandle;
    int factId = h.getFactId();
    try {
      ReteFact rf = null;
      BvReteFact brf = null;
      if(fRete != null) {
	rf = fRete.getReteFactById(factId);
	if (rf == null) {
	  throw new InvalidHandleException("object of handle no longer in working memory");
	}
	if (rf instanceof XmlReteFact) {
	  throw new InvalidHandleException("cannot retract XmlReteFacts");
	}
      }
      else {
	brf = fFlowEngine.getReteFactById(factId);
	if(brf == null) {
	  throw new InvalidHandleException("object of handle no longer in working memory");
	}
      }
      // The old fact is retracted first in both branches, then either reasserted or replaced.
      Object obj = null;
      if(fRete != null) {
	fRete.retractFact(rf);
	obj = rf.getFact();
      }
      else {
	fFlowEngine.retractFact(brf);
	obj = brf.getFact();
      }
      // Same instance: the old fact wrapper drops its cached member values and is asserted again
      // under its id, so the caller's handle stays valid.
      if (obj == newObject) {
	// just update the object, not really replacing
	if(fRete != null) {
	  rf.clearValues();
	  fRete.assertFact(rf);
	}
	else {
	  brf.clearCachedValues();
	  fFlowEngine.assertFact(brf);
	}
      }
      else {
        // replace the object
        if(fRete != null) {
	  rf = new ReteFact(newObject, factId, fRete);
	  fRete.assertFact(rf);
	}
	else {
	  String[] factTypes = new String[1];
	  factTypes[0] = newObject.getClass().getName().intern();
	  // The first non-"java" fact class supplies the class loader; it is kept once set.
	  if (factClassLoader == null &&
	      !factTypes[0].startsWith("java")) {
	    factClassLoader = newObject.getClass().getClassLoader();
	  }
	  brf = new BvReteFact(newObject, factId);
	  fFlowEngine.assertFact(brf);
	}
      }
    }
    catch (RuleException ex) {
      if (ex.getRootException()!=null) {
        throw new InvalidRuleSessionException(ex.getMessage(), ex.getRootException());
      } else {
        throw new InvalidRuleSessionException(ex.getMessage());
      }
    }
  }


  /**
   ** Method to validate the handle.
   */
  private void validateHandle(Handle handle) throws InvalidHandleException {
    // Only HandleImpl handles from this driver carry a fact id and timestamp.
    if (!(handle instanceof HandleImpl)) {
      throw new InvalidHandleException("Wrong Driver!");
    }
    if (((HandleImpl) handle).getSessionTimeStamp() != fSessionTimeStamp) {
      throw new InvalidHandleException("Handle expired!");
    }
  }


} // End of StatefulRuleSessionImpl class
