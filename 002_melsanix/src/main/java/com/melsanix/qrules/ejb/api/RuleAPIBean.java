package com.melsanix.qrules.ejb.api;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.api.LocalRuleExecutionSetProviderImpl;
import com.melsanix.qrules.api.RuleExecutionSetAdapter;
import com.melsanix.qrules.api.RuleExecutionSetMetadataImpl;
import com.melsanix.qrules.ejb.JDBCHelper;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.network1.BvRete;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.RuleExecutionSetMetadata;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleSession;
import javax.rules.RuleSessionCreateException;
import javax.rules.RuleSessionTypeUnsupportedException;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetDeregistrationException;
import javax.rules.admin.RuleExecutionSetProvider;
import javax.rules.admin.RuleExecutionSetRegisterException;

/*
 * General Requirements for Implementing Session Beans
 * <ul>
 * <li>The class must implement, directly or indirectly, the javax.ejb.SessionBean interface.
 * <li>The class must be defined as public, must not be final or abstract.
 * <li>The class must have a public constructor that takes no arguments.
 * </ul>
 * 
*/
public class RuleAPIBean implements SessionBean, RuleRuntime,
		RuleAdministrator {

	/**
	 * The logger is static, so all bean instances share it. It is never passivated with instance
	 * state.
	 */
	private static final Logger logger = LogManager
	.getLogger(RuleAPIBean.class);

	private SessionContext fSessionContext;

	private Context fContext;

	/** key is the 'bind uri' (aka 'execution set name' and value is the Ruleset */
	private static final Map REGISTERED_RULESETS = new Hashtable();

	/** engines of this bean instance, keyed by bind uri */
	private Map fRegisteredEngines;

	/** shared Ruleset each engine of this instance was built from, keyed by bind uri */
	private Map fEngineSources = new Hashtable();

	public RuleAPIBean() {
		super();
	}

	public RuleSession createRuleSession(String bindUri, Map properties,
			int ruleSessionType) throws RuleSessionTypeUnsupportedException,
			RuleSessionCreateException, RuleExecutionSetNotFoundException {

		// Only stateless sessions are accepted. Stateful requests get the "unsupported" exception,
		// and any other value gets a create exception.
		if (ruleSessionType == RuleRuntime.STATEFUL_SESSION_TYPE) {
			throw new RuleSessionTypeUnsupportedException(
					"Stateful sessions are not supported in EJB mode");
		} else if (ruleSessionType != RuleRuntime.STATELESS_SESSION_TYPE) {
			throw new RuleSessionCreateException("Not a valid session type: "
					+ ruleSessionType);

		}

		// does bindUri actually exist?
		if (!isUriBound(bindUri)) {
			throw new RuleExecutionSetNotFoundException(bindUri);
		}

		try {
			// The stub keeps a home handle rather than this bean, so each execution later creates
			// a fresh bean through the home.
			EJBObject ejbObject = (EJBObject) fSessionContext.getEJBObject();
			EJBHome ejbHome = ejbObject.getEJBHome();

			// load for the given bind uri
			Ruleset ruleset = (Ruleset)REGISTERED_RULESETS.get(bindUri);
			// On a cache miss the ruleset is loaded. If loading fails, loadRulesetFromTable throws
			// EJBException instead of leaving the entry null.
			if ( ruleset==null ) {
				loadRulesetFromTable(bindUri);
				// ISSUE: duplicate work?
				ruleset = (Ruleset)REGISTERED_RULESETS.get(bindUri);
			}
			
			RuleExecutionSetMetadata metadata = new RuleExecutionSetMetadataImpl(
					bindUri, ((AbstractRuleset) ruleset).getName(),
					ruleset.getGroupingreason() );

			// The returned stub is serializable and holds only the uri, the metadata and the home
			// handle.
			return new StatelessRuleSessionStub(bindUri, metadata, ejbHome
					.getHomeHandle());
		} catch (RemoteException ex) {
			throw new EJBException(ex);
		}

	}

	/**
	 * @throws RuleExecutionSetDeregistrationException
	 */
	public void deregisterRuleExecutionSet(String bindUri, Map p)
			throws RuleExecutionSetDeregistrationException {
		if (bindUri == null) {
			throw new RuleExecutionSetDeregistrationException("bindUri cannot be null");
		}
		
		// delete from in-mem cache
		REGISTERED_RULESETS.remove(bindUri);
		// This removes the engine only from this instance. Other pooled instances rebuild their
		// engine for the uri when the shared ruleset for it has changed.
		fRegisteredEngines.remove(bindUri);
		
		// must still be registered in db
		if (!isUriBound(bindUri)) {
			throw new RuleExecutionSetDeregistrationException(
					"bindUri (" + bindUri + ") is not registered");
		}
		
		// delete from table
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = JDBCHelper.getConnection(fContext, "java:comp/env/jdbc/dataSource" );
			String sql = "DELETE FROM QUICKRULES_REGISTERED_EXECUTION_SETS WHERE URI=?";						
			stmt = conn.prepareStatement( sql );
			stmt.setString(1, bindUri );
			stmt.executeUpdate();
		} catch (SQLException ex) {
			logger.error("unable to unregister execution set", ex);
			throw new EJBException(ex);
		} finally {
			JDBCHelper.closeResources(null, stmt, conn);
		}


	}

	/**
	 * For the session object's state management, the container invokes
	 * the ejbActivate method just before it activates the session object.
	 */
	public void ejbActivate() {
	}

	/**
	 * A session bean instance is
	 * created by the container in response to a client's create call on the
	 * session bean's home object. The container may choose to create the
	 * instance ahead of a client's create call.
	 * <p>
	 * When the container creates an instance of a session bean it invokes the
	 * newInstance() method on the session bean's implementation class. Next,
	 * the container transfers the control to the instance by invoking the
	 * setSessionContext method followed by the ejbCreate method on the enterprise
	 * bean instance.
	 * </p>
	 * @throws CreateException
	 */
	public void ejbCreate() throws CreateException {
		// The engine map is built here rather than in the constructor. The container calls
		// setSessionContext and then ejbCreate before any business method runs.
		fRegisteredEngines = new Hashtable();
	}

	/**
	 * For the session object's state management, the container invokes
	 * the ejbPassivate method just after it passivates the session object.
	 */
	public void ejbPassivate() {

	}

	/**
	 * When a session bean instance is removed, the container invokes
	 * the ejbRemove method of the session bean class.
	 */
	public void ejbRemove() {
		fSessionContext = null;
		fContext = null;
		// This relies on ejbCreate having run. If it has not, fRegisteredEngines is null and this
		// line throws.
		fRegisteredEngines.clear();
	}

	/**
	 * @throws InvalidRuleSessionException 
	 */
	public List executeRules( String bindUri, List inObjects, ObjectFilter objectFilter ) throws InvalidRuleSessionException {
		// is uri still bound?
		if (!isUriBound(bindUri)) {
			throw new InvalidRuleSessionException(
					"uri is no longer bound: " + bindUri);
		}
		
		// each bean instance has its own Rete engine per uri
		BvRete engine = (BvRete)fRegisteredEngines.get( bindUri );
		if ( engine!=null && fEngineSources.get( bindUri )!=REGISTERED_RULESETS.get( bindUri ) ) {
			engine = null;
		}
		if ( engine==null ) {
			Ruleset ruleset = null;
			ruleset = (Ruleset)REGISTERED_RULESETS.get( bindUri );
			if ( ruleset==null ) {
				loadRulesetFromTable( bindUri );
				// ISSUE: duplicate work?
				ruleset = (Ruleset)REGISTERED_RULESETS.get( bindUri );
			}
			
			try {
				// detach this session from the globally shared Rulesets
				fEngineSources.put( bindUri, ruleset );
				ruleset = (Ruleset)ruleset.clone();

				engine = new BvRete();
				engine.setRuleset( ruleset );
			
				// The engine is cached per instance and reused on later calls for the same uri. It
				// depends on the reset in the finally block to start clean each time.
				fRegisteredEngines.put( bindUri, engine );
			} catch (CloneNotSupportedException ex ) {
				throw new EJBException(ex);
			} catch (ReteException re) {
				throw new EJBException(re);
			}
		}

		// ok, now we have an engine?
		try {
			Iterator it;
			Object nextObj;

			// assert objects			
			it = inObjects.iterator();
			while(it.hasNext()) {
				nextObj = it.next();
				engine.assertFact( nextObj );
			}
			
			// All input objects are asserted before any rule fires, so rules see the whole input
			// list at once.
			engine.fireRules();
			
			// The result holds the input objects first, in their original order, and then the
			// facts the engine marks for return. The filter may replace any object, and objects it
			// maps to null are dropped. For example, 3 inputs with 1 filtered out, plus 2 new
			// facts, give 4 results.
			List retList = new ArrayList( inObjects.size() );
			it = inObjects.iterator();
			while( it.hasNext() ) {
				nextObj = it.next();
				
				if ( objectFilter!=null ) {
					nextObj = objectFilter.filter( nextObj );
				}
				if ( nextObj != null ) {
					retList.add( nextObj );
				}
			}

			List newFacts = engine.getAssertedObjectsToBeReturned();
			// The engine may return null here when it has no new facts.
			if ( newFacts!=null ){
				it = newFacts.iterator();
				while(it.hasNext()) {
					nextObj = it.next();
					if ( objectFilter!=null ) {
						nextObj = objectFilter.filter( nextObj );
					}
					
					if ( nextObj != null ) {
						retList.add( nextObj );
					}
				}
			}

			return retList;
		} catch (ReteException re ) {
			logger.error( re.getMessage(), re);
			// This cast assumes every ReteException is a RuleException. The cause is attached only
			// when a root exception exists.
			Throwable nextObj = ((RuleException )re).getRootException();
			if ( nextObj !=null ) {
				throw new InvalidRuleSessionException(re.getMessage(), re);
			} else {
				throw new InvalidRuleSessionException(re.getMessage());
			}
		} finally {
			// ensure engine always gets reset!
			try {
				// The reset runs on success and on failure, so facts from one call never leak into
				// the next call on this pooled instance. A failure to reset is ignored so it does
				// not hide the original outcome.
				engine.reset();
			} catch (ReteException ignore ) {
			} 
		}
	}

	public LocalRuleExecutionSetProvider getLocalRuleExecutionSetProvider(Map p) {
		return new LocalRuleExecutionSetProviderImpl();
	}

	public List getRegistrations() {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List retVal = new ArrayList(30);
		try {
			conn = JDBCHelper.getConnection(fContext, "java:comp/env/jdbc/dataSource" );

			// this should be cached!
			String query = "SELECT URI FROM QUICKRULES_REGISTERED_EXECUTION_SETS";
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next()) {
				retVal.add(rs.getString(1));
			}
			return retVal;
		} catch (SQLException ex) {
			logger.error("Unable to getRegistrations()", ex);
			throw new EJBException(ex);
		} finally {
			JDBCHelper.closeResources(rs, stmt, conn);
		}
	}

	public RuleExecutionSetProvider getRuleExecutionSetProvider(Map p) {
		return new LocalRuleExecutionSetProviderImpl();
	}

	/**
	 * checks jdbc for whether the given uri is defined
	 */
	private boolean isUriBound(String uri) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = JDBCHelper.getConnection(fContext,
					"java:comp/env/jdbc/dataSource" );

			// this should be cached!
			String query = "SELECT COUNT(URI) FROM QUICKRULES_REGISTERED_EXECUTION_SETS WHERE URI=?";
			stmt = conn.prepareStatement(query);
			stmt.setString(1, uri);
			rs = stmt.executeQuery();
			int count = 0;
			if (rs.next()) {
				count = rs.getInt(1);
			}
			// Any nonzero count means the uri is bound. A missing row gives count 0, which is
			// false.
			return (count != 0) ? true : false;
		} catch (SQLException ex) {
			logger.error("Error in 'isUriBound'", ex);
			throw new EJBException(ex);
		} finally {
			JDBCHelper.closeResources(rs, stmt, conn);
		}

	}

	/**
	 * Here we deviate from the API spec by using a database to store/retrieve 
	 * xml Rulesets for the various uri's.  This makes ad-hoc URI rule evaluation 
	 * very simple
	 * 
	 * @param bindUri Name that is used as the key for lookup of the execution set 
	 * @throws EJBException if uri not found in db or trouble parsing ruleset xml 
	 */
	private void loadRulesetFromTable(String bindUri) {
		
		// Locking the shared map lets only one thread load a given uri. The second lookup inside
		// the lock stops a thread that waited from parsing the same ruleset again.
		synchronized(REGISTERED_RULESETS) {		
			Ruleset ruleset = (Ruleset) REGISTERED_RULESETS.get(bindUri);
			if (ruleset == null) {
				// get connection
				Connection conn = null;
				PreparedStatement stmt = null;
				ResultSet rs = null;
				try {
					conn = JDBCHelper.getConnection(fContext, "java:comp/env/jdbc/dataSource" );
					String query = "SELECT XMLSTRING FROM QUICKRULES_REGISTERED_EXECUTION_SETS WHERE URI = ?";
					stmt = conn.prepareStatement(query);
					stmt.setString(1, bindUri);
					rs = stmt.executeQuery();
					if ( rs.next() ) {
						// trim trailing blanks
						byte[] aRulesetBytes = rs.getBytes(1);
						// The stored bytes may carry trailing padding. Only the trimmed length is
						// passed to the parser.
						int trimmedRulesetLength = ByteUtil.getTrimmedLength(aRulesetBytes);
	
						InputStream in = null;
						//load ruleset
						in = new ByteArrayInputStream(aRulesetBytes, 0, trimmedRulesetLength);
						try {
							// Any parse failure becomes an EJBException, so callers never receive
							// a null ruleset.
							ruleset = (Ruleset)NewParserMain.loadRuleset(in);
						} catch ( Exception ex) {
							throw new EJBException("Unable to ruleset from bytes: " + ex.getMessage(), ex);
						}						
					} else {
						throw new EJBException("uri not bound: " + bindUri);
					}
				} catch (SQLException ex) {
					throw new EJBException(ex);
				} finally {
					JDBCHelper.closeResources(rs, stmt, conn);
				}
	
				// store in temp cache
				// this is done for every uri ONLY ONCE
				REGISTERED_RULESETS.put(bindUri, ruleset);
			}
		} // synchronized
	}

	/**
	 * @throws RuleExecutionSetRegisterException 
	 */
	public void registerRuleExecutionSet(String bindUri,
			RuleExecutionSet ruleExecutionSetObj, Map properties) throws RuleExecutionSetRegisterException {

		if (bindUri == null) {
			throw new RuleExecutionSetRegisterException("bindUri cannot be null");
		}
		
		// Registration is refused if the uri already has a row. The check and the insert are
		// separate statements.
		if ( isUriBound(bindUri) ){
			throw new RuleExecutionSetRegisterException(
					"bindUri (" + bindUri + ") in already registered");
		}
		
		// Only this project's adapter is accepted, because its Ruleset is needed to write the XML.
		if (!(ruleExecutionSetObj instanceof RuleExecutionSetAdapter)) {
			throw new RuleExecutionSetRegisterException(
					"Wrong RuleExecutionSet implementation (expecting an instance of com.melsanix.qrules.api.RuleExecutionSetAdapter)");
		}

		RuleExecutionSetAdapter executionSet = (RuleExecutionSetAdapter) ruleExecutionSetObj;
		Ruleset rs = executionSet.getRuleset();
		
		// convert ruleset to xml bytes
		byte[] aRulesetBytes = null;
		try {
			aRulesetBytes = NewParserMain.writeXml(rs);
		} catch (Exception ex1) {
			throw new RuleExecutionSetRegisterException("Unable to convert ruleset to bytes!", ex1);
		}

		// save in DB store
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = JDBCHelper.getConnection(fContext, "java:comp/env/jdbc/dataSource" );
			String sql = "INSERT INTO QUICKRULES_REGISTERED_EXECUTION_SETS(URI, XMLSTRING) VALUES (?,?)";						
			stmt = conn.prepareStatement( sql );
			stmt.setString(1, bindUri );
			stmt.setBinaryStream(2, new ByteArrayInputStream(aRulesetBytes), aRulesetBytes.length);
			stmt.executeUpdate();
		} catch (SQLException ex) {
			logger.error("unable to register execution set", ex);
			throw new EJBException(ex);
		} finally {
			JDBCHelper.closeResources(null, stmt, conn);
		}

		// store in temp cache
		REGISTERED_RULESETS.put(bindUri, rs);
	}

	/**
	 * This method provides a session bean instance with its session context. The
	 * container invokes this method immediately after the session bean instance
	 * has been created prior ejbCreate being called.
	 */
	public void setSessionContext(SessionContext ctx) {
		this.fSessionContext = ctx;
		try {
			// Every JNDI datasource lookup uses this context. If it cannot be built, the instance
			// fails before ejbCreate.
			fContext = new InitialContext();
		} catch (NamingException ex) {
			throw new EJBException( ex );
		}
	}
}
