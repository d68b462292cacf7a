/*
 * Runs rulesets for a project by keeping per-key caches of loaded rulesets and template ruleset
 * contexts, plus pools of Rete networks or flow engines, all keyed by RulesetKey. loadRuleset
 * fetches a ruleset once from the admin context and records a template context. When the ruleset
 * uses globals, loadRuleset first merges the project's global ruleset into it; that ruleset is
 * named Global_ plus the project name. applyRuleset borrows a network or flow engine from the
 * matching pool, copies assignable global variables in and out around evaluation, and passes the
 * instance to reset in a finally block. clearCache, reloadRuleset and reloadProject drop cached
 * entries, so the next request reloads from the admin context and builds fresh pools.
 */
package com.melsanix.qrules.rete;

import com.melsanix.qrules.admin.RuleAdminContext;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.ProjectContext;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.engine.RulesetContext;
import com.melsanix.qrules.network1.DebugFlowExecutionListener;
import com.melsanix.qrules.network1.ExecutionData;
import com.melsanix.qrules.network1.FlowEngine;
import com.melsanix.qrules.network1.IRuleEngineMediator;
import com.melsanix.qrules.networkcommon.DefaultProjectContext;
import com.melsanix.qrules.networkcommon.DefaultRulesetContext;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.ObjectFactory;
import com.melsanix.qrules.util.ObjectInstantiationException;
import com.melsanix.qrules.util.ObjectPool;
import com.melsanix.qrules.util.RulesetKey;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The implementation for the Rete Network Based Forward Chaining Rule Engine
 * <p>
 * Rete networks and flow engines are pooled per ruleset key.
 * 
 */
public class ReteEngine
    implements RuleEngine, IRuleEngineMediator, ReteRuleEngineAPIHelper.RulesetExecutorSource
{
    /**
     * Used when the poolsize property is absent or not an integer.
     */
    private static final int DEFAULT_POOL_SIZE = 5;
    private IReteNetworkFactory reteNetworkFactory;
    /**
     * Set from the newnetwork property in the constructor and passed on whenever project or
     * ruleset contexts are built.
     */
    boolean isNewNetwork = true; 
        
    /**
     * Template DefaultRulesetContext per RulesetKey, filled by loadRuleset on a cache miss and
     * read by createRulesetContext.
     */
    protected Map defaultRulesetContextByKey;
    /**
     * ObjectPool of FlowEngine per key, created lazily by getFlowEngine and dropped by clearCache.
     */
    protected Map flowEnginePoolByKey;
    /**
     * Capacity handed to every ObjectPool created here; fixed once the constructor finishes.
     */
    protected int poolSize;
    //  projects that have been loaded from the admin context
    protected Map projectByName;
    /**
     * ObjectPool of IRete per key, created lazily by getRete; reset returns a network only to a
     * pool still present here.
     */
    protected Map networkPoolByKey;
    protected RuleAdminContext ruleAdminContext;

    //  helper to delegate all repetitive common api behaviour
    protected ReteRuleEngineAPIHelper ruleEngineAPIHelper;
    /**
     * Loaded rulesets, already merged with the project's global ruleset when they use globals.
     */
    protected Map rulesetByKey;

    public ReteEngine(
        RuleAdminContext  ruleAdminContext,
        IReteNetworkFactory reteNetworkFactory)
    {
    	this.ruleAdminContext = ruleAdminContext;
    	this.reteNetworkFactory = reteNetworkFactory;
    	// Settings such as newnetwork and poolsize are read from the admin context's properties,
    	// so they must be set there before this engine is built.
    	Properties props = ruleAdminContext.getProperties();

        // A missing property counts as true; any value other than "true" in any letter case, such
        // as "yes", turns the flag off.
        String newNetwork = props.getProperty("newnetwork", "true");
        this.isNewNetwork = "true".equalsIgnoreCase(newNetwork);        

        this.poolSize = DEFAULT_POOL_SIZE;
        String strPoolSize = props.getProperty("poolsize");

        if (strPoolSize != null)
        {
            try
            {
                // A non-numeric value such as "five" leaves poolSize at 5 and prints a notice
                // instead of failing construction.
                this.poolSize = Integer.parseInt(strPoolSize);
            }
            catch (NumberFormatException e)
            {
                //  not a critical exception, since we have a default
                //  use default pool size.  Provide message on System.err
                System.err.println(
                    "Invalid poolSize "
                        + strPoolSize
                        + " specified. "
                        + "Using default pool size "
                        + DEFAULT_POOL_SIZE);
            }
        }
        this.projectByName = new HashMap();
        this.rulesetByKey = new HashMap();
        this.defaultRulesetContextByKey = new HashMap();

        this.networkPoolByKey = new HashMap();
        this.flowEnginePoolByKey = new HashMap();
        
        // Created last, once every cache map exists, with this engine passed as its source.
        this.ruleEngineAPIHelper = new ReteRuleEngineAPIHelper(this);
    }

    /**
     * Evaluates facts against one ruleset and updates the execution data in place. Assignable
     * variables of the project's global ruleset are gathered first. A flow ruleset gets them
     * pushed into a pooled FlowEngine; other rulesets get them pushed into a pooled Rete network,
     * but only when that network's ruleset uses globals. After evaluation the variable map is
     * cleared and refilled with just those globals, so other entries the caller put there are
     * lost. The same ExecutionData object is returned.
     */
    public ExecutionData applyRuleset(String pProjectName, String pRulesetName, ExecutionData pExecutionData)
    throws RemoteException, NoSuchProjectException, NoSuchRuleException, RuleException
    {
    	//collect the names of all assignable global variables
    	List facts = pExecutionData.getFacts();
    	// For project "sales" this gives the key (sales, Global_sales).
    	String globalRulesetName = getGlobalRulesetName(pProjectName);
    	RulesetKey grKey = new RulesetKey(pProjectName,globalRulesetName);
    	Ruleset globalRuleset = this.loadRuleset(grKey);
    	// Only variables marked assignable are exchanged with the engine; the others are neither
    	// set nor copied back.
    	List varNamesList = new ArrayList(10);
    	if (globalRuleset!= null) {
    		Iterator it = globalRuleset.getVariables();
    		while(it.hasNext()) {
    			Variable var = (Variable) it.next();
    			if (var.isAssignable()) {
    				varNamesList.add(var.getName());
    			}
    		}
    	}
    	String[] varNames = (String[])varNamesList.toArray(new String[varNamesList.size()]);
    	

    	RulesetKey rulesetKey = new RulesetKey(pProjectName, pRulesetName);
    	Ruleset rs = this.loadRuleset(rulesetKey);
    	Map varValuesMap = pExecutionData.getVariableValues();
    	// The type string decides which pool is used; loadRuleset forces usesGlobal on for every
    	// flow ruleset.
    	if (rs.getType().equals("FlowRuleset")) {
    		FlowEngine flowEngine = this.getFlowEngine(rulesetKey); 
    		try {
    			//set assignable global variables
    			for (int i = 0; i < varNames.length; i++) {
    				Object varValue = varValuesMap.get(varNames[i]);
    				flowEngine.setVariableValue(varNames[i], varValue);  
    			}
    			flowEngine.execute(facts);
    			// Cleared only after execute returns; if execute throws, the caller's map is left
    			// unchanged.
    			varValuesMap.clear();
    			for (int i = 0; i < varNames.length; i++) { // only the assignable global variables are copied back into the execution data
    				Object varValue = flowEngine.getVariableValue(varNames[i]);
    				varValuesMap.put(varNames[i],varValue);
    			} 
    		} finally {
    			// Runs on failure too, so the engine is reset and handed back rather than kept out
    			// of its pool.
    			this.reset(rulesetKey, flowEngine);
    		}
    	}
    	else {
    		// Allocation may build a new network through the factory when the pool has none free.
    		IRete rete = this.getRete(rulesetKey);
    		Ruleset currentReteRuleset = rete.getRuleset();
        try
        {
        	// The flag is read from the ruleset the borrowed network was built with.
        	if (currentReteRuleset.usesGlobal()){
    			//set assignable global variables		
    			for (int i = 0; i < varNames.length; i++) {
    				Object varValue = varValuesMap.get(varNames[i]);
    				// Unlike the flow branch, null or missing values are skipped, so the network
    				// keeps its own current value for that variable.
    				if (varValue != null) rete.setVariableValue(varNames[i], varValue);  
    			}
    			ruleEngineAPIHelper.evaluateFacts(rete, facts);
    			varValuesMap.clear();
    			for (int i = 0; i < varNames.length; i++) { // only the assignable global variables are copied back into the execution data
    				Object varValue = rete.getVariableValue(varNames[i]);
    				varValuesMap.put(varNames[i],varValue);
    			} 
    			
        	}
        	else
        	{
        		// Without globals the variable map is neither read nor changed.
        		ruleEngineAPIHelper.evaluateFacts(rete, facts);
        	}
        }
        finally
        {
            // The network goes back to its pool only if clearCache has not removed that pool in
            // the meantime; see reset.
            this.reset(rulesetKey, rete);
        }
    	}
  
        return pExecutionData;
    }


    /**
     * Drops both pools, the ruleset and its template context for one key, but leaves the project
     * cache alone. Instances already borrowed are still reset later but are no longer surrendered,
     * because their pool is gone.
     */
    public void clearCache(String pProjectName, String pRulesetName)
    {
    	RulesetKey rulesetKey = new RulesetKey(pProjectName, pRulesetName);
        
        this.networkPoolByKey.remove(rulesetKey);
        this.flowEnginePoolByKey.remove(rulesetKey);
        this.rulesetByKey.remove(rulesetKey);
        this.defaultRulesetContextByKey.remove(rulesetKey);
    }


    /**
     * The Project comes through the per-name cache, so repeated calls reuse the same loaded
     * object.
     */
    public ProjectContext createProjectContext(String projectName)
        throws NoSuchProjectException, RuleException, RemoteException
    {
        Project projectObject = this.getProjectObject(projectName);

        return ReteRuleEngineAPIHelper.createDefaultProjectContext(projectName, projectObject, this.isNewNetwork);
    }

    public RulesetContext createRulesetContext(
        String projectName,
        String rulesetName)
        throws
            NoSuchProjectException,
            NoSuchRuleException,
            RuleException,
            RemoteException
    {
        RulesetKey rulesetKey = new RulesetKey(projectName, rulesetName);

        //  !!!!  side-effect of load is to add DefaultRulesetContext
        this.loadRuleset(rulesetKey);
        // If the key was already cached, loadRuleset returns early and the template stored on that
        // earlier load is used.
        DefaultRulesetContext templateContext = (DefaultRulesetContext)
            this.defaultRulesetContextByKey.get(rulesetKey);

        // Each call derives its context from the shared template through the helper, applying the
        // current isNewNetwork flag.
        DefaultRulesetContext rulesetContext = ReteRuleEngineAPIHelper.createDefaultRulesetContext(templateContext, this.isNewNetwork);
        return (rulesetContext);
    }

    /**
     * Borrows a FlowEngine for a flow ruleset, creating the pool on first use. The ruleset type is
     * checked only when the pool is built, so keys whose pool already exists skip the check.
     * Callers must hand the engine back through reset(RulesetKey, FlowEngine).
     */
    public FlowEngine getFlowEngine(RulesetKey rulesetKey)
        throws NoSuchProjectException, NoSuchRuleException, RuleException
    {
        ObjectPool flowEnginePool =
            (ObjectPool) this.flowEnginePoolByKey.get(rulesetKey);

        if (flowEnginePool == null)
        {
            Ruleset ruleset = this.loadRuleset(rulesetKey);
            if (!ruleset.getType().equals("FlowRuleset")) {
            	throw new RuleException("Not a flow ruleset: "+rulesetKey.toString());
            }
        	String globalRulesetName = getGlobalRulesetName(ruleset.getProjectName());
        	RulesetKey grKey = new RulesetKey(ruleset.getProjectName(),globalRulesetName);
        	// The global ruleset is loaded and cached under its own key, and every engine this
        	// pool creates shares it.
        	Ruleset globalRuleset = this.loadRuleset(grKey);
        	
        	flowEnginePool =
                new ObjectPool(
                    new FlowEngineFactory(this, ruleset, globalRuleset),
                    this.poolSize);

            this.flowEnginePoolByKey.put(rulesetKey, flowEnginePool);
        }

        try
        {
            FlowEngine flowEngine = (FlowEngine) flowEnginePool.allocate();
            return flowEngine;
        }
        catch (ObjectInstantiationException ex)
        {
            // Instantiation failures from the factory, including its wrapped RuleExceptions,
            // surface to callers as RuleException.
            throw new RuleException(ex.getMessage(), ex);
        }
    }

    private String getGlobalPrefix() {
    	return "Global_";
    }
	private String getGlobalRulesetName(Ruleset rs) {
		return getGlobalRulesetName(rs.getProjectName());
	}
	/**
	 * For project "sales" this gives "Global_sales"; the same prefix is also written out inline
	 * elsewhere in this class.
	 */
	private String getGlobalRulesetName(String projectName) {
		return getGlobalPrefix()+projectName;
	}
    /**
    * Get profiler result.
    * @param projectName the project name.
    * @param rulesetName the ruleset name.
    * @return profiler result.
    */
    public ProfilerResult getProfilerResult(String projectName, String rulesetName) throws Exception
    { 
    	// Profiling data exists only for networks already created, so a key with no pool yet gets
    	// an empty result rather than null.
    	ProfilerResult pr;
    	RulesetKey pk = new RulesetKey(projectName, rulesetName);
    	ObjectPool pool = (ObjectPool) this.networkPoolByKey.get(pk);
    	
    	if(pool == null)
    	    return new ProfilerResult();
    	
    	pr = new ProfilerResult();
    	
    	// Each key of the pool's backing map is read as a network, and its results are merged into
    	// the single ProfilerResult.
    	Iterator iter = pool.getPool().keySet().iterator();
    	
    	while(iter.hasNext())
    	{
    		IRete rete = (IRete)iter.next();
    		pr.addAll(rete.getProfilerResult());
    	}
    	
    	return pr;
    }


    /**
     * @inheritDoc
     */
    public AbstractProject getProject(String projectname)
        throws NoSuchProjectException, RuleException
    {
        return (AbstractProject) this.getProjectObject(projectname);
    }

    /**
     * Caches whatever the admin context returns under the name; the entry stays until
     * reloadProject removes it.
     */
    protected Project getProjectObject(String projectName)
        throws NoSuchProjectException, RuleException
    {
        Project projectObject = (Project) this.projectByName.get(projectName);

        if (projectObject == null)
        {
            projectObject = (Project)
                ruleAdminContext.getProject(projectName);
            this.projectByName.put(projectName, projectObject);
        }

        return projectObject;
    }

    /**
     * Borrows a Rete network for a ruleset key, building the pool lazily with an
     * ObjectFactoryAdapter around the configured network factory. Unlike getFlowEngine, no type
     * check is made. Callers must return the network through reset(RulesetKey, IRete).
     */
    public IRete getRete(RulesetKey rulesetKey)
        throws NoSuchProjectException, NoSuchRuleException, RuleException
    {
        ObjectPool networkPool =
            (ObjectPool) this.networkPoolByKey.get(rulesetKey);

        if (networkPool == null)
        {
            // The ruleset is taken from the cache first and loaded only on a miss.
            Ruleset ruleset = (Ruleset) this.rulesetByKey.get(rulesetKey);
            if (ruleset == null)
            {
                ruleset = (Ruleset) this.loadRuleset(rulesetKey);
            }
        	networkPool =
                new ObjectPool(
                    new ObjectFactoryAdapter(this.reteNetworkFactory, ruleset),
                    this.poolSize);

            this.networkPoolByKey.put(rulesetKey, networkPool);
        }

        IRete rete = null;
        try
        {
            rete = (IRete) networkPool.allocate();
        }
        catch (ObjectInstantiationException oie)
        {
            throw new RuleException(oie.getMessage(), oie);
        }

        return rete;
    }

    /**
     * @inheritDoc
     */
    public AbstractRuleset getRuleset(String projectName, String rulesetName)
        throws NoSuchProjectException, NoSuchRuleException, RuleException
    {
        // Global linkage is redone on every call for a ruleset that uses globals, against the
        // global ruleset loaded and cached under key (project, Global_project).
        RulesetKey rsKey = new RulesetKey(projectName, rulesetName);
        Ruleset ruleset = this.loadRuleset(rsKey);
        if (ruleset.usesGlobal()) {
            if (!ruleset.isGlobalRuleset()){
	            // load global ruleset from the same project
            	RulesetKey rulesetKey = new RulesetKey(projectName, "Global_" + projectName);
            	Ruleset globalRuleset = this.loadRuleset(rulesetKey);
            	
            	//connects global definitions and rules with those of this ruleset
            	ReteEngineHelper.markCommonDefinitionsAndBaseRules(ruleset, globalRuleset);
            }
        }
        return (ruleset);
    }

    /**
     * @inheritDoc
     */
    public RulesetContext invokeRuleset(RulesetContext rulesetContext)
        throws NoSuchProjectException,
            NoSuchRuleException,
            RuleException,
            RemoteException
    {
        // The cast requires a DefaultRulesetContext, such as one from createRulesetContext; any
        // other implementation fails with ClassCastException.
        DefaultRulesetContext defaultRulesetContext = (DefaultRulesetContext) rulesetContext;
        this.ruleEngineAPIHelper.evaluateFacts(defaultRulesetContext);
        return defaultRulesetContext;
    }

    /**
     * @inheritDoc
     */
    public Collection invokeRuleset(
        String projectName,
        String rulesetName,
        Collection facts)
        throws
            NoSuchProjectException,
            NoSuchRuleException,
            RuleException,
            RemoteException
    {
        // The collection is evaluated in place, and the same instance is returned.
        this.ruleEngineAPIHelper.executeRuleset(projectName, rulesetName, facts);
        return facts;
    }

    /**
     * @inheritDoc
     */
    public List invokeRuleset(String projectName, String rulesetName, List facts)
        throws NoSuchProjectException, NoSuchRuleException, RuleException, RemoteException
    {
        this.ruleEngineAPIHelper.executeRuleset(projectName, rulesetName, facts);
        return facts;
    }

    /**
     * @inheritDoc
     */
    public ProjectContext invokeRulesetsOfProject(ProjectContext projectContext)
    throws NoSuchRuleException, RuleException, RemoteException
    {
    	// We allow for global ruleset not to be part of project and assume name as "Global_" + projectName
        try
        {
        	String projectName = projectContext.getProjectName();

        	String globalRulesetName = "Global_" + projectName;
        	// Read straight from the admin context rather than through loadRuleset, so this path
        	// neither uses nor fills rulesetByKey.
        	Ruleset globalRuleset = (Ruleset) ruleAdminContext.getRuleset(projectName, globalRulesetName);
        	ReteRuleEngineAPIHelper.evaluateFacts(this,(DefaultProjectContext) projectContext, globalRuleset);
        	            return projectContext;
        }
        catch(NoSuchProjectException ex)
        {
        	// A missing project reaches callers as RuleException, since this method does not
        	// declare NoSuchProjectException.
        	throw new RuleException(ex.getMessage(), ex);
        }

    }
    
    public boolean isFlowRuleset(RulesetKey rulesetKey) 
    	throws NoSuchProjectException, NoSuchRuleException, RuleException {
    	// Loading here also caches the ruleset and its template context as a side effect.
    	Ruleset rs = this.loadRuleset(rulesetKey);
    	return rs.getType().equals("FlowRuleset");
    }

    /**
     * Load the given ruleset
     */
    private Ruleset loadRuleset(RulesetKey rulesetKey)
        throws NoSuchRuleException, NoSuchProjectException, RuleException
    {
    	if (rulesetKey == null) {
    		throw new IllegalArgumentException("rulesetKey must not be null");
    	}
   
    	
        // A cache hit returns the stored ruleset unchanged; everything below runs once per key
        // until clearCache removes it.
        Ruleset ruleset = (Ruleset) rulesetByKey.get(rulesetKey);
        if (ruleset != null) {
        	return ruleset;  
        }
        
        ruleset = (Ruleset) ruleAdminContext.getRuleset(rulesetKey.getProjectName(), rulesetKey.getRulesetName());

        // A ruleset whose stored project differs from the requested one is accepted only if it is
        // a flow ruleset, and it is then relabelled. For example, a flow ruleset stored under
        // "common" but requested as (sales, x) becomes project "sales".
        if (!rulesetKey.getProjectName().equals(ruleset.getProjectName()))
        {
        	if (!ruleset.isFlowRuleset()){
        		String error = "Bad Project Name:" + rulesetKey.getProjectName();
        		error += "Project Name does not match value in Ruleset :" + ruleset.getProjectName();
        		throw new NoSuchProjectException(error);
        	}
        	else {
       			ruleset.setProjectName(rulesetKey.getProjectName());
        	}
        }
        // Because every flow ruleset gets usesGlobal set here, each one is merged with the
        // project's global ruleset below.
        if (ruleset.getType().equals("FlowRuleset"))
        	ruleset.setUsesGlobal(true);    
 
        
        // A global ruleset is never merged into itself.
        if(ruleset.usesGlobal()&&!ruleset.isGlobalRuleset()) {
        	String globalRulesetName = "Global_" + rulesetKey.getProjectName();
        	// Fetched directly from the admin context rather than through loadRuleset, so it is
        	// not cached under its own key here.
        	Ruleset globalRuleset = (Ruleset) ruleAdminContext.getRuleset(rulesetKey.getProjectName(), globalRulesetName);
 
    		ruleset.merge(globalRuleset);
        	
        }
     
        // The ruleset is cached before its template context is built, and both are stored under
        // the same key.
        rulesetByKey.put(rulesetKey, ruleset);
        DefaultRulesetContext defaultRulesetContext = ReteRuleEngineAPIHelper.createDefaultRulesetContext(
            rulesetKey.getProjectName(), rulesetKey.getRulesetName(), ruleset, this.isNewNetwork);
        
        defaultRulesetContextByKey.put(rulesetKey, defaultRulesetContext);

        return ruleset;
    }
    

    public void reloadProject(String projectName)
        throws NoSuchProjectException, RuleException
    {
        Project project = this.getProjectObject(projectName);
        // Reached only if the admin context returned null instead of throwing.
        if (project == null)
        {
            throw new IllegalArgumentException(
                "No such project '" + projectName + "' exists.");
        }
        // Only rulesets the project lists are cleared; the global ruleset is cleared only if its
        // name appears in that list.
        String[] rsnames = project.getRulesetNames();
        for (int i = 0; i < rsnames.length; i++)
        {
            String rulesetName = rsnames[i];
            this.clearCache(projectName, rulesetName);
        }
        // Removed last, so the next getProjectObject fetches a fresh project from the admin
        // context.
        this.projectByName.remove(projectName);
    }

    /**
     * Clears only this key's caches; the project entry stays in projectByName.
     */
    public void reloadRuleset(String projectName, String rulesetName)
        throws NoSuchRuleException, RuleException
    {
        this.clearCache(projectName, rulesetName);
    }

    /**
     * Resets the engine before surrendering it, so the next borrower gets a reset engine. If
     * clearCache has dropped the pool, the engine is only reset and not returned anywhere.
     */
    public void reset(RulesetKey rulesetKey, FlowEngine flowEngine) throws RuleException {
    	if (rulesetKey == null) {
    		throw new IllegalArgumentException("rulesetKey must not be null");
    	}
    	if (flowEngine == null) {
    		throw new IllegalArgumentException("flowEngine must not be null");
    	}
        flowEngine.reset();
    	ObjectPool flowEnginePool =
        	(ObjectPool) this.flowEnginePoolByKey.get(rulesetKey);
    	if (flowEnginePool != null) {
    		flowEnginePool.surrender(flowEngine);
    	}
				
    }

    /**
     * Same contract as the flow engine variant: reset first, then surrender only to a pool still
     * cached for the key.
     */
    public void reset(RulesetKey rulesetKey, IRete rete) throws RuleException
    {
        if (rulesetKey == null) {
            throw new IllegalArgumentException("rulesetKey must not be null");
        }
        if (rete == null) {
            throw new IllegalArgumentException("rete must not be null");
        }
 
        rete.reset();

        //  return the network to its pool, if it is still cached
        ObjectPool networkPool = (ObjectPool) this.networkPoolByKey.get(rulesetKey);

        if (networkPool != null)
        {

            networkPool.surrender(rete);
        }
    }
    
    /**
     * Reset network profiler.
     * @param projectName the project name.
     * @param rulesetName the ruleset name.
     */
    public void resetProfiler(String projectName, String rulesetName) throws Exception
    {
        // Without a pool no network has been built, so there is nothing to reset.
        RulesetKey pk = new RulesetKey(projectName, rulesetName);
        ObjectPool pool = (ObjectPool) this.networkPoolByKey.get(pk);
        
        if(pool == null)
            return;
        
        Iterator ite = pool.getPool().keySet().iterator();
        while(ite.hasNext())
        {
            IRete rete = (IRete)ite.next();
            rete.resetProfiler();
        }
    }

    /**
     * Builds FlowEngine instances for one flow ruleset and its global ruleset, on demand for the
     * per-key pool created in getFlowEngine.
     */
    private static class FlowEngineFactory implements ObjectFactory
    {
        private Ruleset flowRuleset;
        private Ruleset globalRuleset;
        private IRuleEngineMediator mediator;

        public FlowEngineFactory(
            IRuleEngineMediator mediator,
            Ruleset flowRuleset,
            Ruleset globalRuleset)
        {
            super();
            // The global ruleset may be null; only the flow ruleset and the mediator are required.
            if (flowRuleset == null)
            {
                throw new IllegalArgumentException(
                    "flowRuleset must not be null");
            }
            if (mediator == null)
            {
                throw new IllegalArgumentException(
                    "mediator must not be null");
            }
            this.flowRuleset = flowRuleset;
            this.mediator = mediator;
            this.globalRuleset = globalRuleset;
        }

        public Object createNewInstance() throws ObjectInstantiationException
        {
            this.flowRuleset.getProjectName();
            try {
               FlowEngine flowEngine =
                    new FlowEngine(this.flowRuleset, this.mediator, this.globalRuleset);
               // attach a debug listener when a debug context exists
               ReteAdminContext adminCtx =(ReteAdminContext) ((ReteEngine)this.mediator).ruleAdminContext;
               // The casts above require the mediator to be a ReteEngine whose admin context is a
               // ReteAdminContext. When a debug context exists, each new engine gets its own
               // listener.
               ReteDebugContext ctx = adminCtx.getDebugContext();
               if (ctx != null) {
               	DebugFlowExecutionListener listener = new DebugFlowExecutionListener(ctx,flowEngine);
               	flowEngine.addFlowExecutionListener(listener);
               }
               return flowEngine;
            }
            catch (RuleException ex)
            {
                // Wrapped so the pool can report the failure; getFlowEngine turns it back into a
                // RuleException.
                throw new ObjectInstantiationException(
                    ex.getMessage(),
                    ex);
            }
        }
    }
}
