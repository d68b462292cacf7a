/*
 * Runs a ruleset once per call, keeping no working memory between calls. The constructor picks one
 * engine from the adapter's ruleset: a Rete for ordinary rulesets, or a FlowEngine built with a
 * mediator and the adapter's global ruleset for flow rulesets. executeRules asserts the given
 * objects and runs the engine. It returns the filtered inputs followed by the filtered facts the
 * engine reports as new, then resets the engine so the next call starts empty.
 */
package com.melsanix.qrules.api;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.Rete;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.network1.FlowEngine;
import com.melsanix.qrules.network1.IRuleEngineMediator;
import com.melsanix.qrules.rom.Ruleset;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.StatelessRuleSession;

/**
 * The implementation for the <code>StatelessRuleSession</code> interface.
 *
 *
 */

public class StatelessRuleSessionImpl extends AbstractRuleSession
implements StatelessRuleSession, Serializable {

  /**
   * Used only to log a failed engine reset at the end of executeRules.
   */
  private static final Logger logger =
  LogManager.getLogger(
      (StatelessRuleSessionImpl.class$com$melsanix$qrules$api$StatelessRuleSessionImpl != null
          ? StatelessRuleSessionImpl.class$com$melsanix$qrules$api$StatelessRuleSessionImpl
          : (StatelessRuleSessionImpl.class$com$melsanix$qrules$api$StatelessRuleSessionImpl = class$("com.melsanix.qrules.api.StatelessRuleSessionImpl"))));

  /**
   * Rete instance of a StatelessRuleSession.
   */
  private Rete fRete;

  /**
   * FlowEngine instance of a StatelessRuleSession.
   */
  private FlowEngine fFlowEngine;

  private Ruleset rs = null;
  /**
   * Null when the adapter loaded no global ruleset, which is the case for rulesets that use none
   * or are global themselves.
   */
  private Ruleset globalRuleset = null;
  
  /**
   * Default constructor for a StatelessRuleSessionImpl.
   * @param metadata RuleExecutionSetMetaData for this session.
   * @param ruleExecutionSetAdapter Rule execution set that this instance applies against.
   * @exception ReteException
   * @throws RuleException 
   */
  public StatelessRuleSessionImpl(
      RuleExecutionSetMetadataImpl metadata, RuleExecutionSetAdapter ruleExecutionSetAdapter)
          throws ReteException, RuleException {
    super(metadata, ruleExecutionSetAdapter, 1);
    rs = ruleExecutionSetAdapter.getRuleset();
    globalRuleset = ruleExecutionSetAdapter.getGlobalRuleset();
    // Exactly one of fRete and fFlowEngine is set here, and every later branch picks the engine by
    // testing fRete for null.
    if (!rs.isFlowRuleset()) {
      fRete = new Rete(rs);
    }
    else {
      IRuleEngineMediator mediator = new JSR94RuleEngineMediator(ruleExecutionSetAdapter.getProjectsDir());
      // As in the stateful session, a FlowEngine construction failure here goes up to the caller
      // as RuleException.
      fFlowEngine = new FlowEngine(rs, mediator, globalRuleset);
    }
  }


  static Class class$com$melsanix$qrules$api$StatelessRuleSessionImpl;

   /**
    * Loads the named class for the logger field, turning a missing class into
    * NoClassDefFoundError.
    */
   static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException forName) {
      throw new NoClassDefFoundError(forName.getMessage());
    }
  }
    
  /**
   * Executes the added rules.
   */
  public List executeRules (List objects) throws
  RemoteException, InvalidRuleSessionException {
    // The default filter is built before delegating, so a filter class that cannot be instantiated
    // fails the call even for an empty list.
    return executeRules(objects,
        super.fRuleExecutionSetAdapter.getDefaultObjectFilterInstance());
  }
  

  /**
   * Executes the added rules using the object filter to filter the
   * results.
   */
  public List executeRules(List objects, ObjectFilter filter)
  throws RemoteException, InvalidRuleSessionException {
    if (this.isReleased()) {
      throw new InvalidRuleSessionException("session has been released!");
    }
    // Returns before the try, so null or empty input runs no rules and triggers no reset.
    if((objects == null) || (objects.size() == 0)) {
      return objects;
    }
    try {
      Iterator iterator = objects.iterator();
      while (iterator.hasNext()) {
	if(fRete != null) {
	  fRete.assertFact(iterator.next());
	}
	else {
	  fFlowEngine.assertFact(iterator.next());
	}
      }
      if(fRete != null) {
	fRete.run();
      }
      else {
	fFlowEngine.run();
      }
      // A null filter falls back to the adapter's default filter.
      if (filter == null) {
        filter = super.fRuleExecutionSetAdapter.getDefaultObjectFilterInstance();
      }
      // Inputs come first, then new facts; with inputs [a, b], a filter dropping b and new facts
      // [c], the result is [a, c].
      List retList = new ArrayList(objects.size());
      iterator = objects.iterator();
      while(iterator.hasNext()) {
        Object obj = filter.filter(iterator.next());
        if (obj != null) {
          retList.add(obj);
        }
      }
      List newFacts;
      if(fRete != null) {
	newFacts = fRete.getNewlyAssertedObjects();
      }
      else {
	newFacts = fFlowEngine.getAssertedObjectsToBeReturned();
      }
      if (newFacts != null) {
        iterator = newFacts.iterator();
        while (iterator.hasNext()) {
          Object obj = filter.filter(iterator.next());
          if (obj != null) {
            retList.add(obj);
          }
        }
      }
      return retList;
    }
    catch (RuleException ex) {
      Exception rootEx = ex.getRootException();
      if (rootEx != null) {
        throw new InvalidRuleSessionException(ex.getMessage(), rootEx);
      } else {
        // With no root exception, the RuleException itself becomes the cause.
        throw new InvalidRuleSessionException(ex.getMessage(), ex);
      }
    }
    finally {
      // Resets after both success and failure; a reset error is only logged, so it never replaces
      // the returned list or the original exception.
      try {
	if(fRete != null) {
	  fRete.reset();
	}
	else {
	  fFlowEngine.reset();
	}
      } catch (Exception ex) {
        logger.error("Unable to reset Rete!", ex);
      }
    }
  }

} // End of StatelessRuleSessionImpl class
