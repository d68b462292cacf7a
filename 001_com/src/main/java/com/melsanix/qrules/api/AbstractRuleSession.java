package com.melsanix.qrules.api;

import com.melsanix.qrules.util.ObjectPool;

import java.rmi.RemoteException;

import javax.rules.InvalidRuleSessionException;
import javax.rules.RuleExecutionSetMetadata;
import javax.rules.RuleRuntime;
import javax.rules.RuleSession;
import javax.rules.StatefulRuleSession;

/**
 * javax.rules.RuleSession is the rule runtime handle used by clients to execute rule services.
 *
 * @see RuleRuntime#createRuleSession
 */
public abstract class AbstractRuleSession implements RuleSession
{

  /**
   * When true, means this RuleSession is in a released state and can no longer be used until
   * it has been allocated from its pool again
   */
  private boolean fIsReleased;

  /** persistent metadata object */
  protected RuleExecutionSetMetadataImpl fMetadata;

  /** ObjectPool instance from which this RuleSession instance was allocated */
  private ObjectPool fMyObjectPool;

  /** Adapter for the RuleExecutionSet associated with this session */
  protected RuleExecutionSetAdapter fRuleExecutionSetAdapter;

  /** instance type "code" */
  private int fSessionType;

  /** constructor */
  public AbstractRuleSession(
    RuleExecutionSetMetadataImpl metaData, 
    RuleExecutionSetAdapter ruleExecutionSetAdapter,
    int sessionType)
  {
    // Reject a null metadata object first, so getRuleExecutionSetMetadata never hands back null.
    if (metaData == null) {
      throw new IllegalArgumentException("metadata cannot be null!");
    }
    
    // The metadata is stored before the adapter check, so an invalid adapter still aborts
    // construction with no usable instance.
    fMetadata = metaData;
    
    if (ruleExecutionSetAdapter == null) {
      throw new IllegalArgumentException("ruleExecutionSetAdapter cannot be null");
    }
    fRuleExecutionSetAdapter = ruleExecutionSetAdapter;
    
    // Only the two RuleRuntime session type codes are accepted, and getType relies on this to
    // return a legal value without further checks.
    if (sessionType != RuleRuntime.STATEFUL_SESSION_TYPE && 
        sessionType != RuleRuntime.STATELESS_SESSION_TYPE) 
    {
      throw new IllegalArgumentException("Invalid sessionType: " + sessionType);
    }
    fSessionType = sessionType;
  }  

  /**
   * Return the metadata object associated with the RuleExecutionSet that this RuleSession is bound to. The 
   * metadata object is set when the object is created.
   *
   * @return RuleExecutionSetMetaData metadata object associated with the RuleExecutionSet that
   *                                  this RuleSession is bound to.
   * @throws InvalidRuleSessionException if this rule session has already been released.
   */
  public RuleExecutionSetMetadata getRuleExecutionSetMetadata()throws InvalidRuleSessionException
  {    
    // The metadata is kept even after release, so this flag check alone is what stops a released
    // session from being used.
    if (this.isReleased()) {
      throw new InvalidRuleSessionException("Session already released");
    }
    return fMetadata;
  }

  /**
   * Return the type of this rule session. Legal types are specified in RuleRuntime and returned
   * at instance creation and immutable after that.
   *
   * @return int Type of this rule session.
   */
  public int getType()throws InvalidRuleSessionException
  {
    return fSessionType;
  }

  /**
   * Sub-classes can call this method to determine whether or not this RuleSession instance
   * is in a "destroyed" state due to the release() method. 
   * 
   * @return boolean true if the release() method has been called on this instance.
   */
  protected final boolean isReleased() {
    return fIsReleased;
  }
  
  /**
   * Release the RuleSession.
   *
   * @throws InvalidRuleSessionException Implementations should throw this exception
   * if a release has already been performed, or other error
   */
  public final void release()throws RemoteException, InvalidRuleSessionException
  {
    // A second release throws, so the session can never be surrendered to its pool twice.
    if (this.isReleased()) {
      throw new InvalidRuleSessionException("Session already released");
    }
    // A stateful session is emptied while still usable, so its pool hands it out empty.
    if (this instanceof StatefulRuleSession) {
      ((StatefulRuleSession) this).reset();
    }
    // The flag is set before the pool call, so the session already counts as released by the time
    // another caller could allocate it.
    fIsReleased = true;
    if (null == fMyObjectPool) {
      //not allocated from a pool, don't bother
      return;
    }
    // The pool takes ownership here; it clears the flag again through resetReleasedFlag when it
    // hands the instance out.
    fMyObjectPool.surrender(this);
  }
  
  //for ObjectPool
  final void resetReleasedFlag() {
    // Called by the runtime after allocating from the pool, so a recycled session becomes usable
    // again.
    fIsReleased = false;
  }

  //for ObjectPool
  final void setObjectPool(ObjectPool opool) {
    fMyObjectPool = opool;
  }
}
