/*
 * Serializable client-side stateless rule session that forwards every execution to a freshly
 * created RuleAPIRemote. It holds only the execution-set uri, a home handle and metadata. Each
 * executeRules call turns the handle back into the home, creates a bean and passes the uri, so the
 * bean picks its own engine and no remote reference is kept between calls. A released flag blocks
 * later executions and type queries, but metadata stays readable after release.
 */
package com.melsanix.qrules.ejb.api;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.api.ObjectFilterImpl;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.HomeHandle;
import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.RuleExecutionSetMetadata;
import javax.rules.RuleRuntime;
import javax.rules.StatelessRuleSession;

public class StatelessRuleSessionStub implements StatelessRuleSession, Serializable {

	private static final Logger logger = LogManager.getLogger(StatelessRuleSessionStub.class);
	private String fURI;
	/**
	 * Stored as a handle rather than the home itself, since the stub is Serializable and the
	 * handle can be resolved back to the home on each call.
	 */
	private HomeHandle fHomeHandle;
	/**
	 * Set only by release and never cleared, so a released stub stays unusable.
	 */
	private boolean fIsReleased;
	private RuleExecutionSetMetadata fRuleExecutionSetMetadata; 

	public StatelessRuleSessionStub(
			String uri, 
			RuleExecutionSetMetadata metadata,
			HomeHandle homeHandle ) {

		if ( homeHandle == null ) {
			throw new IllegalArgumentException("homeHandle cannot be null");
		}
		if ( uri == null ) {
			throw new IllegalArgumentException("uri cannot be null");
		}
		
		this.fURI = uri;
		this.fHomeHandle = homeHandle;
		this.fIsReleased = false;
		this.fRuleExecutionSetMetadata = metadata;
	}

	/**
	 * @throws InvalidRuleSessionException
	 */
	public List executeRules(List objectList)
			throws InvalidRuleSessionException {
		// Passes a new ObjectFilterImpl rather than null, so the bean's unfiltered path is never
		// taken from this overload.
		return executeRules(objectList, new ObjectFilterImpl() );
	}

	/**
	 * @throws InvalidRuleSessionException
	 */
	public List executeRules(List objectList, ObjectFilter objectFilter)
			throws InvalidRuleSessionException {
		
		if ( fIsReleased ){
			throw new InvalidRuleSessionException( "session is released!" );
		}

		try {
			// this can be cached
			RuleAPIHome home = (RuleAPIHome) fHomeHandle.getEJBHome();
			// A new remote reference on every call. CreateException and RemoteException both
			// surface as InvalidRuleSessionException with the cause attached.
			RuleAPIRemote remote = home.create();
			return remote.executeRules(fURI, objectList, objectFilter );
		} catch (CreateException ex) {
			logger.error("unable to get RuleAPIRemote!", ex);
			throw new InvalidRuleSessionException( "Unable to get RuleAPIRemote: " + ex.getMessage(), ex);
		} catch (RemoteException ex) {
			logger.error("remote exception while executing rules", ex);
			throw new InvalidRuleSessionException( "Remote Exception while executing rules", ex );
		}
	}

	public RuleExecutionSetMetadata getRuleExecutionSetMetadata() {
		return fRuleExecutionSetMetadata;
	}

	/**
	 * @throws InvalidRuleSessionException
	 */
	public int getType() throws InvalidRuleSessionException {
		if ( fIsReleased ){
			throw new InvalidRuleSessionException( "session is released!" );
		}

		//stateless session bean
		return RuleRuntime.STATELESS_SESSION_TYPE;
	}

	/**
	 * @throws InvalidRuleSessionException
	 */
	public void release() throws InvalidRuleSessionException {
		// A second release throws rather than being silently ignored.
		if ( fIsReleased ){
			throw new InvalidRuleSessionException("session already released!");
		}
		// we are stateless, so no need to do anything
		fIsReleased = true;
	}

}
