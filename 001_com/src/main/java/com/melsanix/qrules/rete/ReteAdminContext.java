/*
 * Sets up and serves the administration side of a rete rule engine. The constructor reads the
 * properties to choose one of two network factories, optionally builds a debug context and a
 * debuggable activation factory, creates the engine, and starts an admin server when
 * administration is enabled. Most admin calls are forwarded to a rule persistence handler, or to
 * the permission set handler taken from it, while reloads and profiler calls go to the engine.
 * Editing sessions are kept per ruleset name in an in-memory map, so a name can be granted again
 * only after its session is abandoned.
 */
package com.melsanix.qrules.rete;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.admin.RuleAdminAPI;
import com.melsanix.qrules.admin.RuleAdminContext;
import com.melsanix.qrules.admin.RuleEditingException;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.debug.ReteDebugServer;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleAdminServer;
import com.melsanix.qrules.engine.RuleAdminServerException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.engine.RuleFactoryException;
import com.melsanix.qrules.engine.RulePersistenceHandler;
import com.melsanix.qrules.network.ActivationFactory;
import com.melsanix.qrules.network.DebuggableActivationFactory;
import com.melsanix.qrules.network.DefaultActivationFactory;
import com.melsanix.qrules.reteadmin.ReteAdminServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Package-private context handed to the network factories and the engine, which reach settings,
 * the activation factory and the debug context through it.
 */
class ReteAdminContext implements RuleAdminContext {

    private ReteEngine reteEngine;
    private Properties props;
    private RuleAdminServer reteAdminServer;
    /**
     * Stays the default factory unless the context is debuggable and the old network
     * implementation is in use.
     */
    private ActivationFactory activationFactory = new DefaultActivationFactory();
    /**
     * Nothing in this class changes this flag, so updateProject and updateRuleset reload the
     * engine after every successful persist.
     */
    private boolean autoReload = true;
    private boolean editingAllowed = true;
    /**
     * Maps a ruleset name to the Long time in milliseconds when its editing session was granted;
     * an entry's presence is what blocks a second session.
     */
    private Map editingSessions = new HashMap(20);
    private boolean isAdministerable = true;
    private boolean isDebuggable = false;
    /**
     * Created lazily by getDebugServer and then reused.
     */
    private ReteDebugServer debugServer;
    private ReteDebugContext debugContext;
    private RulePersistenceHandler rph = null;
    private PermissionSetPersistenceHandler psph = null;
    
    /**
     * Builds a context that is not debuggable and has no debug properties.
     */
    ReteAdminContext(RulePersistenceHandler rulePersistenceHandler, Properties properties, boolean isAdministerable) throws RuleFactoryException {
        this(rulePersistenceHandler, properties, isAdministerable, false, null);
    }

    /**
     * The handler must be non-null because its permission set handler is fetched at once; props
     * must be set before isNewNetworkImplementationInUse runs, since that method reads it.
     */
    ReteAdminContext(RulePersistenceHandler rulePersistencehandler, Properties properties, boolean isAdministerable, boolean isDebuggable, Properties debugProperties) throws RuleFactoryException {
        rph = rulePersistencehandler;
        psph = rulePersistencehandler.getPermissionSetPersistenceHandler();
        props = properties;
        this.isAdministerable = isAdministerable;
        this.isDebuggable = isDebuggable;

        // The network choice is read once here and decides both the activation factory and the
        // network factory below.
        boolean newNetwork = isNewNetworkImplementationInUse();
        if (isDebuggable) {
            // The debug context must exist before the DebuggableActivationFactory is built,
            // because that factory is given the context cast to DefaultReteDebugContext; with the
            // new network the default activation factory is kept.
            initDebugContext(debugProperties);
            if (!newNetwork) {
                activationFactory = new DebuggableActivationFactory(((DefaultReteDebugContext)debugContext));
            }
        }
		IReteNetworkFactory reteNetworkFactory = null;
		if (newNetwork) {
			// Both factories and the engine get a reference to this context; props, debugContext
			// and activationFactory are already set by this point.
			reteNetworkFactory = new BvReteNetworkFactory(isDebuggable, this);
		} else {
			reteNetworkFactory = new ReteNetworkFactory(isDebuggable, this);
		}
        reteEngine = new ReteEngine(this, reteNetworkFactory);

        // getRuleAdminServer fills the reteAdminServer field, which the start call below relies
        // on.
        if (isAdministerable) {		
			getRuleAdminServer();
			try {
				reteAdminServer.start();
			} catch (RuleAdminServerException e) {
				// A start failure is only printed, so construction still succeeds and the field
				// keeps the unstarted server.
				System.err.println("Admin server failed to start.");
			}
			
		}
    }

    /**
     * Removing the entry lets the next getEditingSession for this name be granted; an unknown name
     * changes nothing.
     */
    public void abandonEditing(String rulesetName) {
        editingSessions.remove(rulesetName);
    }

    public void addAliasSet(AbstractAliasSet abstractAliasset) throws DuplicateRulesetNameException, RuleException  {
        rph.addAliasSet(abstractAliasset);
    }

    public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet abstractAliasset) throws DuplicateRulesetNameException, NoSuchProjectException, RuleException {
        rph.addAliasSetOfProject(project, abstractAliasset);
    }

    public void addAliasSetOfRuleset(AbstractRuleset abstractRuleset, AbstractAliasSet abstractAliasset) throws DuplicateRulesetNameException, RuleException, NoSuchRuleException {
        rph.addAliasSetOfRuleset(abstractRuleset, abstractAliasset);
    }

    public void addPermissionSet(AbstractPermissionSet permissionset) throws DuplicatePermissionsetNameException, PermissionSetException {
        psph.addPermissionSet(permissionset);
    }
    
    public void addRuleset(AbstractRuleset rs) throws DuplicateRulesetNameException, RuleException {
        rph.addRuleset(rs);
    }

    public ActivationFactory getActivationFactory() {
        return activationFactory;
    }

    public AbstractAliasSet getAliasSetOfProject(String projectname) throws NoSuchRuleException, RuleException, NoSuchProjectException {
       return rph.getAliasSetOfProject(projectname);
    }

    public AbstractAliasSet getAliasSetOfProject(String projectname, String languageCode) throws NoSuchRuleException, RuleException, NoSuchProjectException {
       return rph.getAliasSetOfProject(projectname, languageCode);
    }

    public AbstractAliasSet getAliasSetOfRuleset(String projectname, String rulesetname) throws NoSuchRuleException, NoSuchProjectException, RuleException {
        return rph.getAliasSetOfRuleset(projectname, rulesetname);
    }

    public AbstractAliasSet getAliasSetOfRuleset(String projectname, String rulesetname, String languageCode) throws NoSuchRuleException, NoSuchProjectException, RuleException {
        return rph.getAliasSetOfRuleset(projectname, rulesetname, languageCode);
    }

    public ReteDebugContext getDebugContext() {
        return this.debugContext;
    }
    
    /**
     * If the context is not debuggable, debugContext is null and the server is built with null.
     */
    public ReteDebugServer getDebugServer() {
        if (debugServer == null) {
        	// Create new instance only the first time.
            this.debugServer = new ReteDebugServer(debugContext);
        }
        return debugServer;
    }
    
    /**
     * Returns true and records a timestamp when no session exists, otherwise false. For example,
     * getEditingSession("A") gives true, a second call gives false, and after abandonEditing("A")
     * the next call gives true again.
     */
    public boolean getEditingSession(String rulesetName) throws RuleEditingException {
    	Object session = editingSessions.get(rulesetName);
    	if (session != null) { // There is an editing session.
    		return false; // Editing session exists.
    	} else {
    		// Put an editing-session.
    		editingSessions.put(rulesetName, new Long (System.currentTimeMillis()));
    		return true; // Editing session granted.
    	}
    }

    public AbstractPermissionSet getPermissionSet(String permissionsetName) throws NoSuchPermissionSetException, PermissionSetException {
       return psph.getPermissionSet(permissionsetName);
    }
    
    public String[] getPermissionSetNames() throws PermissionSetException {
        return psph.listPermissionSetNames();
    }

    public ProfilerResult getProfilerResult(String projectName, String rulesetName) throws Exception {
    	return reteEngine.getProfilerResult(projectName, rulesetName);
    }
    
    public AbstractProject getProject(String projectName) throws NoSuchProjectException, RuleException {
        return rph.getProject(projectName);
    }

    public String[] getProjectNames() throws RuleException {
        return rph.listProjectNames();
    }

    public Properties getProperties() {
        return this.props;
    }

    protected ReteEngine getReteEngine() {
        return reteEngine;
    }

    /**
     * The constructor calls this before starting the server, so the field is filled by the time
     * start is reached when administration is enabled.
     */
    public RuleAdminServer getRuleAdminServer() {
    	if (reteAdminServer == null) {
			// Create new instance only the first time.
    		reteAdminServer = new ReteAdminServer(this);
    	}
        return reteAdminServer;
    }

    public AbstractRuleset getRuleset(String project, String rs) throws NoSuchProjectException, NoSuchRuleException, RuleException {
        return rph.getRuleset(project, rs);
    }

    /**
     * Only creates a context when debuggable and none exists yet, so repeated calls keep the first
     * context and ignore later properties.
     */
    protected void initDebugContext(Properties debugProperties) {
        if (isDebuggable && debugContext == null) {
	    	debugContext = new DefaultReteDebugContext(debugProperties);
        }
	}

	public boolean isAutoReloadSupported() {
        return autoReload;
    }

    /**
     * Only a value equal to "true" ignoring case selects the new network; a missing property,
     * "yes" or "1" all select the old ReteNetworkFactory.
     */
    boolean isNewNetworkImplementationInUse(){
    	String newNetwork = props.getProperty("newnetwork");
    	return "true".equalsIgnoreCase(newNetwork);
    }

    /**
     * Capability checks for operations backed by persistence are delegated to the rule or
     * permission set handler; reload, profiler result and profiler reset are always allowed,
     * editing follows editingAllowed, and any other code gives false.
     */
    public boolean isOperationAllowed(int opCode) {
        boolean result = false;
        switch (opCode) {
            case RuleAdminAPI.OPERATION_GET_RULESET_NAMES:
                result = rph.supportsListRulesetNames();
                break;
                
            case RuleAdminAPI.OPERATION_ADD_RULESET:
                result = rph.supportsAddRuleset();
                break;
                
            case RuleAdminAPI.OPERATION_UPDATE_RULESET:
                result = rph.supportsUpdateRuleset();
                break;
                
            case RuleAdminAPI.OPERATION_EDIT_RULESET:
                result = editingAllowed;
                break;
                
            case RuleAdminAPI.OPERATION_RELOAD_RULESET:
                result = true;
                break;
                
            case RuleAdminAPI.OPERATION_GET_PROFILER_RESULT:
                result = true;
                break;
                
            case RuleAdminAPI.OPERATION_RESET_PROFILER:
                result = true;
                break;
                
            case RuleAdminAPI.OPERATION_ADD_ALIASSET:
                result = rph.supportsAddAliasSet();
                break;

            case RuleAdminAPI.OPERATION_UPDATE_ALIASSET:
                result = rph.supportsUpdateAliasSet();
                break;

            case RuleAdminAPI.OPERATION_GET_PROJECT_NAMES:
                result = rph.supportsListProjectNames();
                break;

			case RuleAdminAPI.OPERATION_UPDATE_PROJECT:
				result = rph.supportsUpdateProject();
				break;

			// Project reload is gated on the handler's project update support, not on a separate
			// reload check.
			case RuleAdminAPI.OPERATION_RELOAD_PROJECT:
                result = rph.supportsUpdateProject();
                break;
                
            case RuleAdminAPI.OPERATION_GET_PERMISSIONSET_NAMES:
                result = psph.supportsListPermissionSetNames();
                break;
                
            case RuleAdminAPI.OPERATION_GET_PERMISSIONSET:
                result = psph.supportsGetPermissionSet();
                break;
                
            case RuleAdminAPI.OPERATION_ADD_PERMISSIONSET:
                result = psph.supportsAddPermissionSet();
                break;
                
            case RuleAdminAPI.OPERATION_UPDATE_PERMISSIONSET:
                result = psph.supportsUpdatePermissionSet();
                break;
                
            default:
                result = false;
                break;
        }
        return result;
    }

    public void reloadProject(String prj) throws NoSuchProjectException, RuleException {
        // The returned project is discarded; the call only makes a missing project throw before
        // the engine is asked to reload.
        getProject(prj); // Checks whether project exists. Throws exception if not.
        reteEngine.reloadProject(prj);
    }

	public void reloadRuleset(String project, String rs) throws NoSuchProjectException, NoSuchRuleException, RuleException {
        // As in reloadProject, the lookup makes an unknown project or ruleset throw before any
        // engine reload.
        getRuleset(project, rs); // Checks whether ruleset exists. Throws exceptions if not.
        reteEngine.reloadRuleset(project, rs);
    }

    public void resetProfiler(String projectName, String rulesetName) throws Exception {
    	reteEngine.resetProfiler(projectName, rulesetName);
    }

    /**
     * Only the flag changes; the network factory and activation factory built in the constructor
     * keep their setting, and only a later initDebugContext call reads the new value.
     */
    protected void setDebuggable(boolean isDebuggable) {
        this.isDebuggable = isDebuggable;
    }

    public void updateAliasSet(AbstractAliasSet abstractAliasSet) throws NoSuchRuleException, RuleException {
        rph.updateAliasSet(abstractAliasSet);
    }

    public void updatePermissionSet(AbstractPermissionSet permissionSet) throws NoSuchPermissionSetException, PermissionSetException {
        psph.updatePermissionSet(permissionSet);
    }
    
	public void updateProject(AbstractProject project) throws NoSuchProjectException, RuleException, DuplicateProjectNameException {
		// The project is persisted first; if this throws, no reload happens, so the engine never
		// loads a project that failed to save.
		rph.updateProject(project);
		if (autoReload) {
			// The reload is keyed by the project's name, so the engine picks up the version just
			// written by the handler.
			reteEngine.reloadProject(project.getName());
		}
	}

    public void updateRuleset(AbstractRuleset rs) throws NoSuchRuleException, RuleException {
        // Persisting comes first for the same reason as in updateProject; the reload then uses the
        // ruleset's own project name and name.
        rph.updateRuleset(rs);
        if (autoReload) {
	        reteEngine.reloadRuleset(rs.getProjectName(), rs.getName());
        }
    }
}
