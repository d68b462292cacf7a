/*
 * Session bean that finds rulesets and projects through entity homes looked up by JNDI, builds a
 * flow engine or a Rete engine for each ruleset, and runs facts through it. When the reuse flags
 * are on, ReteDetails and ProjectDetails objects are cached in two maps and destroyed in
 * ejbRemove. ejbCreate must run before any invocation, because it builds reteSource and
 * ruleEngineMediator, the callbacks through which ReteRuleEngineAPIHelper obtains and resets
 * engines. A ruleset that uses the project's "Global_" + projectName ruleset is merged with it,
 * and the global variables and rules are marked as common definitions and base rules.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.AbstractVariable;
import com.melsanix.qrules.engine.DebugLogger;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.ProjectContext;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.engine.RulesetContext;
import com.melsanix.qrules.network1.FlowEngine;
import com.melsanix.qrules.network1.IRuleEngineMediator;
import com.melsanix.qrules.rete.IRete;
import com.melsanix.qrules.rete.ReteRuleEngineAPIHelper;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.sql.QuickRulesPersistenceHandler;
import com.melsanix.qrules.util.RulesetKey;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;

/**
 * Session bean class.
 * This code-base supports and abstracts the Flow and Rete implementations.
 */
public class ReteBean implements javax.ejb.SessionBean {

  // Static fields...
  public static final String SEPARATOR = ".#$%"; // $JL-SBP$
  /**
   * Class-wide counter that the constructor pre-increments, so the first instance created in this
   * class loader gets number 1.
   */
  private static int NUMBER_OF_INSTANCES = 0;

  // Instance fields...
  protected boolean reuseEngine = true;
  /**
   * When true, getProject keeps each ProjectDetails in projects; when false, each ProjectDetails
   * is destroyed as soon as its project has been read.
   */
  protected boolean reuseProject = true;
  /**
   * Cache of ReteDetails keyed by projectName + SEPARATOR + rulesetName. getFlowEngine and getRete
   * read and fill the same map, so an entry built by one is reused by the other for the same key.
   */
  protected Map/*<String,ReteDetails>*/ engines = new HashMap/*<String,ReteDetails>*/(20);
  /**
   * Cache of ProjectDetails keyed by project name, filled by getProject only while reuseProject is
   * true.
   */
  protected Map/*<String,ProjectDetails>*/ projects = new HashMap/*<String,ProjectDetails>*/(20);
  /**
   * Callbacks handed to every ReteRuleEngineAPIHelper this bean creates; null until ejbCreate has
   * called createReteSource.
   */
  protected
    ReteRuleEngineAPIHelper.RulesetExecutorSource reteSource;
  /**
   * Passed into ReteDetails.getFlowEngine so a flow engine can call back here to apply a ruleset
   * by project and ruleset name.
   */
  protected
    IRuleEngineMediator ruleEngineMediator;
  /**
   * Replaced by a fresh helper at the start of each invokeRuleset call.
   */
  protected ReteRuleEngineAPIHelper ruleEngineAPIHelper;
  /**
   * Set in ejbCreate before the callbacks are built.
   */
  protected QuickRulesPersistenceHandler persistenceHandler = null;

  /**
   * Number assigned by the constructor and returned by getInstanceNumber.
   */
  private int instNumber;
  /**
   * Set by setSessionContext and cleared in ejbRemove.
   */
  private SessionContext context;
  /**
   * Created lazily by getInitialContext and then reused for every JNDI lookup.
   */
  private InitialContext ic = null;
  /**
   * Resolved on first use by getRuleHome, or as a side effect of getProjectHome.
   */
  private RuleSetHome ruleHome = null;
  /**
   * Resolved on first use by getProjectHome.
   */
  private ProjectHome projectHome = null;

  // Lazily resolved class object of RuleSetHome
  static Class ruleSetHomeClass;

  /**
   * Pre-increments the shared counter before storing it, so numbering starts at 1.
   */
  public ReteBean() {
    instNumber = ++NUMBER_OF_INSTANCES;
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message, so
   * the call can sit inside the lazy class assignment in an expression.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   * Creates a project context for the named project.
   */
  public ProjectContext createProjectContext(String projectName) throws NoSuchProjectException, RuleException {
    // Uses the merged project lookup; getProject can return null when ProjectDetails yields no
    // project, and that null is passed to the helper unchanged.
    Project project = (Project) getProject(projectName);
    return ReteRuleEngineAPIHelper.createDefaultProjectContext(projectName, project, 
							       ReteDetails.isNewNetworkImplementationInUse());
  }

  /**
   * Builds both callback objects as inner classes, so each call they receive is routed back
   * through this bean's caches.
   */
  private void createReteSource() { // $JL-SBP$

    // Every method of this source rejects a null key with IllegalArgumentException before it
    // touches any cache.
    reteSource = new ReteRuleEngineAPIHelper.RulesetExecutorSource() {

	public FlowEngine getFlowEngine(RulesetKey rulesetKey) throws NoSuchProjectException, 
	  NoSuchRuleException, RuleException {
	  
	  if (rulesetKey == null)
	    throw new IllegalArgumentException("rulesetKey must not be null");
	  
	  // A null invocation date is passed, so the engine is obtained without a date argument.
	  return ReteBean.this.getFlowEngine(rulesetKey.getProjectName(), rulesetKey.getRulesetName(), null);
	}

	public IRete getRete(RulesetKey rulesetKey) throws NoSuchProjectException, NoSuchRuleException, RuleException {
	  if (rulesetKey == null)
	    throw new IllegalArgumentException("rulesetKey must not be null");
 
	  return ReteBean.this.getRete(rulesetKey.getProjectName(), rulesetKey.getRulesetName(), null);
	}
		
	public boolean isFlowRuleset(RulesetKey rulesetKey) throws NoSuchProjectException, NoSuchRuleException, RuleException {

	  if (rulesetKey == null)
	    throw new IllegalArgumentException("rulesetKey must not be null");
	  
	  String projectName = rulesetKey.getProjectName();
	  String rulesetName = rulesetKey.getRulesetName();

	  // The merge flag is false, so only the stored ruleset is fetched and the global ruleset is
	  // not loaded; only the type is needed here.
	  Ruleset ruleset = 
	    (com.melsanix.qrules.rom.Ruleset) ReteBean.this.getRuleset(projectName, rulesetName, false);

	  // Only the exact type string "FlowRuleset" counts as a flow ruleset; any other type goes to
	  // the Rete path.
	  return ((AbstractRuleset)ruleset).getType().equals("FlowRuleset");
	}

	public void reset(RulesetKey rulesetKey, FlowEngine flowEngine) throws RuleException {

	  if (rulesetKey == null)
	    throw new IllegalArgumentException("rulesetKey must not be null");

	  if (flowEngine == null)
	    throw new IllegalArgumentException("flowEngine must not be null");

	  // Resets the engine in place; the cached ReteDetails entry stays in engines for reuse.
	  flowEngine.reset();
	}

	public void reset(RulesetKey rulesetKey, IRete rete) throws RuleException {

	  if (rulesetKey == null)
	    throw new IllegalArgumentException("rulesetKey must not be null");

	  if (rete == null)
	    throw new IllegalArgumentException("rete must not be null");

	  rete.reset();
	}
      };

    // Runs one ruleset against the facts and variable values carried in data, then returns the
    // same data object.
    ruleEngineMediator = new IRuleEngineMediator() {
	public com.melsanix.qrules.network1.ExecutionData applyRuleset(String projectName,
								       String rulesetName, com.melsanix.qrules.network1.ExecutionData data)
	  throws RemoteException, NoSuchProjectException, NoSuchRuleException, RuleException {

	  // Facts go unchanged to the chosen engine.
	  List facts = data.getFacts();

	  String globalRulesetName = new StringBuffer("Global_").append(projectName).toString();
	  RulesetKey grKey = new RulesetKey(projectName, rulesetName);
				
	  // The two-argument getRuleset merges in the global ruleset, so assignable variables defined
	  // in the global ruleset are included in the exchanged names.
	  Ruleset ruleset =
	    (Ruleset) ReteBean.this.getRuleset(grKey.getProjectName(), grKey.getRulesetName());
	  Iterator it = null;
	  List varNamesList = new ArrayList/*<String>*/(10);
	  // With a null ruleset no names are collected, so no variables are copied in or out.
	  if (ruleset != null) {
	    it = ruleset.getVariables();
	    while (it.hasNext()) {
	      Variable variable = (Variable)it.next();
	      if (((AbstractVariable)variable).isAssignable())	
		varNamesList.add(((AbstractVariable)variable).getName());
	    }
	  }

	  // Names are fixed here; only these variables are passed into and read back from the engine.
	  String[] varNames = (String[]) varNamesList.toArray(new String[varNamesList.size()]);

	    /*
	     * 1. Substitute the data.variableValues into the engine.
	     * 2. Execute the engine with the data
	     * 3. Substitute result of 2. into data.variableValues.
	     * 4. return data.
	     */
	    RulesetKey rulesetKey = new RulesetKey(projectName, rulesetName);
	    // The ruleset is fetched and merged a second time only to read its type.
	    Ruleset rs = (Ruleset) ReteBean.this.getRuleset(rulesetKey.getProjectName(), rulesetKey.getRulesetName());
	    // Variables are read from this map and written back into it. Entries whose names are not
	    // in varNames are dropped by the clear after execution.
	    Map varValuesMap = data.getVariableValues();

	    // For example, a ruleset of type "FlowRuleset" runs through a FlowEngine, while any other
	    // type is evaluated by an IRete.
	    if (((AbstractRuleset)rs).getType().equals("FlowRuleset")) {

	    FlowEngine flowEngine =
	      reteSource.getFlowEngine(rulesetKey);
	    
	      try {
		// A name missing from the map is set to null in the engine, because Map.get returns null
		// for it.
		for (int i = 0; i < varNames.length; i++) {
		  Object varValue = varValuesMap.get(varNames[i]);
		  flowEngine.setVariableValue(varNames[i], varValue);
		}
		flowEngine.execute(facts);
		varValuesMap.clear(); // flowEngine may have substituted new values into the varValuesMap
		// After this loop the map holds exactly one entry per assignable name, each with the
		// engine's final value, which may be null.
		for (int i = 0; i < varNames.length; i++) {
		  Object varValue = flowEngine.getVariableValue(varNames[i]);
		  varValuesMap.put(varNames[i], varValue);
		}
	      }
	      finally {
		// The reset runs even if setting variables or executing throws, so the cached engine is
		// clean for the next caller.
		reteSource.reset(rulesetKey, flowEngine);
	      }
	    } // if FlowRuleset
	    else { // regular Ruleset - use Rete
	      // Rete path: same copy-in, evaluate and copy-out order as the flow path.
	      IRete rete =
		reteSource.getRete(rulesetKey);
	      
	      try {
		for (int i = 0; i < varNames.length; i++) {
		  Object varValue = varValuesMap.get(varNames[i]);
		  rete.setVariableValue(varNames[i], varValue);
		}
		// Facts are inserted and evaluated by the helper's static method rather than by an execute
		// call on the engine.
		ReteRuleEngineAPIHelper.evaluateFacts(rete, facts);
		varValuesMap.clear(); // rete may have substituted new values into the varValuesMap
		for (int i = 0; i < varNames.length; i++) {
		  Object varValue = rete.getVariableValue(varNames[i]);
		  varValuesMap.put(varNames[i], varValue);
		}
	      }
	      finally {
		// Runs even on failure, so the Rete cached under this key does not keep facts from this
		// call.
		reteSource.reset(rulesetKey, rete);
	      }
	    } // else regular ruleset

	    // The caller receives the same data instance it passed in, with its variable map
	    // rewritten.
	    return data;
	}
      };
  }

  /**
   * Creates a ruleset context for the given ruleset of the given project.
   */
  public RulesetContext createRulesetContext(String projectName, String rulesetName)
    throws NoSuchProjectException, NoSuchRuleException, RuleException {

    // Uses the merged ruleset, so the context also sees common definitions and base rules.
    return ReteRuleEngineAPIHelper.createDefaultRulesetContext(projectName, rulesetName, 
		   (Ruleset) getRuleset(projectName, rulesetName), 
		   ReteDetails.isNewNetworkImplementationInUse());
  }

  /**
   * Enterprise Java Bean "activation" method. <BR>
   * Included for code completeness, as required by the
   * javax.ejb.SessionBean interface specification.
   */
  public void ejbActivate() throws javax.ejb.EJBException {
  }

  /**
   * Enterprise Java Bean creation method. <BR>
   * Included for code completeness, as required by the
   * javax.ejb.SessionBean interface specification.
   */
  public void ejbCreate() throws javax.ejb.CreateException {

    // The persistence handler is created first, then the callbacks. Any exception is printed and
    // rethrown as CreateException with only its message, so the cause is not attached.
    try {
      persistenceHandler = new QuickRulesPersistenceHandler(true);
      createReteSource();
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new javax.ejb.CreateException(ex.getMessage());
    }
  }

  /**
   * Enterprise Java Bean "passivate" method. <BR>
   * Included for code completeness, as required by the
   * javax.ejb.SessionBean interface specification.
   * We currently do not support passivation/activation of these beans.
   */
  public void ejbPassivate() throws javax.ejb.EJBException {
  }

  /**
   * Enterprise Java Bean "remove" method. <BR>
   * Included for code completeness, as required by the
   * javax.ejb.SessionBean interface specification.
   */
  public void ejbRemove() throws javax.ejb.EJBException {

    // Clears references and destroys every cached ReteDetails and ProjectDetails before emptying
    // both maps.
    context = null;

    ic        = null;

    // Each cached engine holder gets destroy called once, because the map is cleared immediately
    // after the loop.
    Iterator it = engines.values().iterator();
    while (it.hasNext()) {
      ReteDetails det = (ReteDetails) it.next();
      det.destroy();
    }
    engines.clear();

    ruleHome = null;

    // Same teardown for cached project holders.
    Iterator it1 = projects.values().iterator();
    while (it1.hasNext()) {
      ProjectDetails det = (ProjectDetails) it1.next();
      det.destroy();
    }
    projects.clear();

    projectHome = null;
  }

  /**
   * Returns the session beans abbreviated current classname.
   */
  public String getBeanName() {
    // Short name used as the tag for Helper.debug output.
    return "Rete";
  }

  /**
   * Returns the names of assignable variables in the project's global ruleset, or an empty list
   * when the ruleset does not use the global ruleset. Every exception, including the EJBExceptions
   * thrown inside, is caught by the outer catch, printed, and turned into an empty list.
   */
  private List/*<String>*/ getCommonVariableDefinitionNames(String projectName, String rulesetname) {

    try {
      List assignableVariableNameList = new ArrayList/*<String>*/();

      RuleSetBeanBI ri = getRuleSetBeanBI(projectName, rulesetname);
      Ruleset rsObj = (Ruleset) ri.getValue();

      // An empty list means the ruleset does not use global definitions.
      if (!rsObj.usesGlobal())
	return new ArrayList();

      String globalRulesetName = new StringBuffer("Global_").append(projectName).toString();
      RuleSetBeanBI globalri = null;
      try {
	globalri = getRuleSetBeanBI(projectName, globalRulesetName);
      }
      catch (javax.ejb.FinderException fe) {
	// A missing global ruleset is wrapped here, but the outer catch still turns it into an empty
	// result.
	throw new javax.ejb.EJBException("Could not find global ruleset for project " + projectName, fe);
      }
      catch (java.rmi.RemoteException re) {
	re.printStackTrace();
	throw new javax.ejb.EJBException(
          "Exception locating Base rules or common definitions ", re);
      }

      Ruleset glbRsObj = (Ruleset) globalri.getValue();
      Iterator it = glbRsObj.getVariables();

      // Only assignable global variables are collected, in iteration order.
      while (it.hasNext()) {
        Variable cVar = (Variable) it.next();
        boolean assignable = ((AbstractVariable)cVar).isAssignable();
        if (assignable) assignableVariableNameList.add(((AbstractVariable)cVar).getName());
      }

      return assignableVariableNameList;

    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only after an exception has been printed.
    return new ArrayList();
  }

  /**
   * Returns the flow engine for a ruleset, building and caching its ReteDetails on the first
   * request when reuseEngine is true. FinderException becomes NoSuchRuleException, and
   * RemoteException becomes EJBException.
   */
  protected FlowEngine getFlowEngine(String projectName, String rulesetName, Calendar invocationDate) 
    throws NoSuchProjectException, NoSuchRuleException, RuleException {

    ReteDetails details = null;
    FlowEngine flowEngine = null;
    // For example, project "P" and ruleset "R" give the key "P.#$%R". String.valueOf turns a null
    // project name into "null" rather than throwing.
    String key = new StringBuffer(String.valueOf(projectName)).append(SEPARATOR).append(rulesetName).toString();
    // With reuse off, details stays null, so the build path runs on every call.
    if (reuseEngine)
    {
      details = (ReteDetails) engines.get(key);
    }

    if (details == null) {
      try {
        // Failing to find the requested ruleset ends up in the outer FinderException catch as
        // NoSuchRuleException.
        RuleSetBeanBI ri = getRuleSetBeanBI(projectName, rulesetName);
        String globalRulesetName = new StringBuffer("Global_").append(projectName).toString();
        RuleSetBeanBI globalri = null;
        // The global ruleset is optional here: a FinderException is ignored and globalri stays
        // null for ReteDetails.
        try {
          globalri = getRuleSetBeanBI(projectName, globalRulesetName);
        } catch (javax.ejb.FinderException fe) {
          //ignore
        } catch (java.rmi.RemoteException re) {
          re.printStackTrace();
          throw new javax.ejb.EJBException(
              "Exception locating Base rules and Common Definitions ", re);
        }

        // The holder is built from the ruleset's remote reference and the optional global
        // reference.
        details = new ReteDetails(rulesetName, ri, globalri);

	ReteDetails.isNewNetworkImplementationInUse();
	try {
	  // A freshly built holder that reports a global change is not retried; the call fails with
	  // NoSuchRuleException.
	  flowEngine = details.getFlowEngine(invocationDate, ruleEngineMediator);
	} catch (GlobalStatusChangedException gcse) {
	  throw new NoSuchRuleException("Exception finding Base rules and common definitions for ruleset "
					+ rulesetName);
	}

        // A null engine is returned as null and nothing is added to the cache.
        if (flowEngine == null) {
          return null;
        }

        // Only holders that produced an engine are cached.
        if (reuseEngine)
        {
          engines.put(key, details);
        }
        else
        {
          // With reuse off, the holder is destroyed right after producing the engine, and that
          // engine is still returned to the caller.
          details.destroy();
        }

      }
      catch (FinderException fe) {
        ((Throwable) fe).printStackTrace();

        throw new NoSuchRuleException("Exception finding ruleset " + rulesetName + " :" +
                                ((Throwable) fe).getMessage());
      }
      catch (java.rmi.RemoteException re) {
        re.printStackTrace();

        throw new javax.ejb.EJBException("Exception finding ruleset  " + rulesetName, re);
      }
    }
    else {
      // Cached path: the stored holder is asked for the engine again for this invocation date.
      try {
	flowEngine = details.getFlowEngine(invocationDate, ruleEngineMediator);
      } catch (GlobalStatusChangedException gcse) {
	// On a global change the stale holder is destroyed and removed before the recursive call.
	// Because the key is then absent, the recursion takes the build path, which throws instead of
	// recursing again, so there is at most one rebuild.
	details.destroy();
	engines.remove(key); // re-initialise!
	flowEngine = getFlowEngine(projectName, rulesetName, invocationDate);
      }
    }

    return flowEngine;
  }

  /**
   * Creates the InitialContext once; a NamingException is printed and wrapped in EJBException, and
   * ic stays null so a later call tries again.
   */
  public InitialContext getInitialContext() {

    if (ic == null) {

      try {
          ic = new javax.naming.InitialContext();
      }
      catch (javax.naming.NamingException ex) {
        ex.printStackTrace();

        throw new EJBException(ex);
      }
    }

    return ic;
  }

  /**
   * Return the instance number of the bean.
   */
  protected final int getInstanceNumber() {
    // Final, so subclasses cannot change the number they report.
    return instNumber;
  }

  /**
   * Returns a project
   */
  public AbstractProject getProject(String projectName)
    throws NoSuchProjectException, RuleException {
    
    // Returns the project from the cached ProjectDetails, or builds a new holder on a cache miss.
    ProjectDetails details = null;
    Project project = null;
    
    if (reuseProject)
      details = (ProjectDetails) projects.get(projectName);

    if (details == null) {
      try {
        // A project name that is not found surfaces as NoSuchProjectException from the catch
        // below.
        ProjectBeanBI pri = getProjectBeanBI(projectName);
        
	details = new ProjectDetails(projectName, pri);
		
	project = details.getProject();
		
	// A null project is returned without caching the holder.
	if (project == null) {
	  return null;
	}
		
	// When reuse is off, the holder is destroyed after its project has been read, and the project
	// is still returned.
	if (reuseProject)
	  projects.put(projectName, details);
	else
	  details.destroy();
	
      }
      catch (javax.ejb.FinderException fe) {
	((Throwable) fe).printStackTrace();
		
	// The finder message is appended so the caller sees why the lookup failed.
	throw new NoSuchProjectException("Exception finding project " + projectName + " :" +((Throwable) fe).getMessage());
      }
      catch (java.rmi.RemoteException re) {
	re.printStackTrace();

	throw new javax.ejb.EJBException("Exception finding project  " + projectName, re);
      }
    }
    else
      project = details.getProject();

    // Null only when a newly built or cached holder yields no project.
    return project;
  }

  /**
   * Returns the ProjectBean remote API for the named project.
   * Finds the project with the given name
   * @return ProjectBeanBI the CMP bean Remote Interface for this project
   */
  protected ProjectBeanBI getProjectBeanBI(String projectName)
      throws RemoteException, FinderException {

    // Logs each remote lookup with the bean name as its tag.
    Helper.debug(" ...ReteBean : doing remote lookup of ProjectBean... ", getBeanName());
    // A missing project surfaces as FinderException to the caller.
    return getProjectHome().findByName(projectName);
  }

  /**
   * Besides resolving projectHome, this also looks up and narrows the RuleSet home into ruleHome.
   * The Project reference is cast without narrowing, and any failure, including a bad cast,
   * becomes EJBException.
   */
  protected ProjectHome getProjectHome() {
    if (projectHome == null) {
      try {
        Object obj = getInitialContext().lookup("java:comp/env/ejb/qrules/RuleSet");
        // Narrow the reference, as recommended for RMI/IIOP compliance
        ruleHome = (RuleSetHome) javax.rmi.PortableRemoteObject.narrow(obj, 
		ruleSetHomeClass != null ? ruleSetHomeClass :
		(ruleSetHomeClass = classForName("com.melsanix.qrules.ejb.RuleSetHome")) );
      
        projectHome = (ProjectHome)getInitialContext().
          lookup("java:comp/env/ejb/qrules/Project");
      } 
      catch (java.lang.Exception anye) {
        anye.printStackTrace();
        throw new EJBException("Exception looking up ProjectHome ", anye);
      }
    }

    return projectHome;
  }

  /**
   * Same caching, lookup and retry logic as getFlowEngine, but it asks the holder for an IRete
   * through getEngine.
   */
  protected IRete getRete(String projectName, String rulesetName, Calendar invocationDate) 
    throws NoSuchProjectException, NoSuchRuleException, RuleException {

    ReteDetails details = null;
    IRete retEngine = null;

    // The key format is the same as in getFlowEngine, so both engine kinds share one cache entry
    // per ruleset.
    String key = new StringBuffer(String.valueOf(projectName)).append(SEPARATOR).append(rulesetName).toString();
    if (reuseEngine) {
      details = (ReteDetails) engines.get(key);
    }

    if (details == null) {

      try {
        RuleSetBeanBI ri = getRuleSetBeanBI(projectName, rulesetName);
        String globalRulesetName = new StringBuffer("Global_").append(projectName).toString();
        RuleSetBeanBI globalri = null;
        // A missing global ruleset is tolerated and leaves globalri null.
        try {
          globalri = getRuleSetBeanBI(projectName, globalRulesetName);
        } catch (javax.ejb.FinderException fe) {
          //ignore
        } catch (java.rmi.RemoteException re) {
          re.printStackTrace();
          throw new javax.ejb.EJBException(
              "Exception locating Base rules and Common Definitions ", re);
        }

        details = new ReteDetails(rulesetName, ri, globalri);

	ReteDetails.isNewNetworkImplementationInUse();
	// A global change during the first build fails with NoSuchRuleException instead of retrying.
	try {retEngine = details.getEngine(invocationDate);} catch (GlobalStatusChangedException gcse) {
	  throw new NoSuchRuleException("Exception finding Base rules and common definitions for ruleset "
					+ rulesetName);
	}


        // A null engine is not cached.
        if (retEngine == null) {
          return null;
        }

        if (reuseEngine) {
          engines.put(key, details);
        }
        else {
          details.destroy();
        }

      }
      catch (FinderException fe) {
        ((Throwable) fe).printStackTrace();

        throw new NoSuchRuleException("Exception finding ruleset " + rulesetName + " :" +
                                ((Throwable) fe).getMessage());
      }
      catch (java.rmi.RemoteException re) {
        re.printStackTrace();

        throw new javax.ejb.EJBException("Exception finding ruleset  " + rulesetName, re);
      }
    }
    else {
      // On a global change the cached holder is discarded and rebuilt once through the build path.
      try{retEngine = details.getEngine(invocationDate);} catch (GlobalStatusChangedException gcse) {
	details.destroy();
	engines.remove(key); // re-initialise!
	retEngine = getRete(projectName, rulesetName, invocationDate);
      }
    }
    return retEngine;
  }

  /**
   * Resolves the RuleSet home once. The class object used for narrowing is loaded on first need
   * and kept in the static field for later calls.
   */
  protected RuleSetHome getRuleHome() {
    if (ruleHome == null) {
      try {
        Object obj = getInitialContext().lookup("java:comp/env/ejb/qrules/RuleSet");
        // Narrow the reference, as recommended for RMI/IIOP compliance
        ruleHome = (RuleSetHome) javax.rmi.PortableRemoteObject.narrow(obj, 
		ruleSetHomeClass != null ? ruleSetHomeClass :
		(ruleSetHomeClass = classForName("com.melsanix.qrules.ejb.RuleSetHome")) );
      } catch (java.lang.Exception anye) {
        anye.printStackTrace();
        throw new EJBException("Exception looking up RuleSetHome ", anye);
      }
    }

    return ruleHome;
  }

  /**
   * Returns the RuleSetBean remote API for the named ruleset.
   * Finds the ruleset belonging to the given project
   * @return RuleSetBeanBI the CMP bean Remote Interface for this ruleset
   */
  protected RuleSetBeanBI getRuleSetBeanBI(String projectName, String rulesetName)
      throws RemoteException, FinderException {

    // Rulesets are found by project name and ruleset name together, so the same ruleset name in
    // two projects gives different beans.
    return getRuleHome().findByName(projectName, rulesetName);
  }

  /**
   * Returns a ruleset in the given project
   * @return Ruleset
   */
  public AbstractRuleset getRuleset(String projectName, String rulesetName)
    throws NoSuchProjectException, NoSuchRuleException, RuleException {
    // Public callers always receive the merged form.
    return getRuleset(projectName, rulesetName, true); // merge flag on
  }

  /**
   * Returns a ruleset in the given project
   * @return Ruleset
   */
  private AbstractRuleset getRuleset(String projectName, String rulesetName,
			     boolean shouldIMerge)
    throws NoSuchProjectException, NoSuchRuleException, RuleException {

    // Reads the ruleset value from its entity bean and, when asked, merges the project's global
    // ruleset into it.
    try {
      RuleSetBeanBI ri = getRuleSetBeanBI(projectName, rulesetName);

      Ruleset ruleset = (Ruleset) ri.getValue();

      // The global ruleset is merged only when merging is requested, the ruleset uses it, and the
      // ruleset is not itself the global ruleset, so the global ruleset is never merged into
      // itself.
      if (shouldIMerge && ruleset.usesGlobal() && !ruleset.isGlobalRuleset()) {
	// Unlike in the engine builders, a missing global ruleset is an error here and becomes
	// NoSuchRuleException naming the requested ruleset.
	RuleSetBeanBI globalri =
	  getRuleSetBeanBI(projectName, new StringBuffer("Global_").append(projectName).toString());

	Ruleset globalRuleset = (Ruleset) globalri.getValue();

	/*
	 * Merge global definitions with the ruleset definitions.
	 */
	ruleset.merge(globalRuleset);
	
	// Now we have to mark common definitions and base rules in the final Ruleset to recognise them later.
	markCommonDefinitionsAndBaseRules(ruleset, globalRuleset);
      }

      // The object returned by getValue is modified in place by the merge and marking steps.
      return ruleset;
    } catch (FinderException fe) {
      ((Throwable) fe).printStackTrace();

      // The message names both ruleset and project, plus the finder's message.
      throw new NoSuchRuleException("Exception finding ruleset " + rulesetName +
        " of project " + projectName + " :" +((Throwable) fe).getMessage());
    } catch (java.rmi.RemoteException re) {
      re.printStackTrace();
      throw new javax.ejb.EJBException("Exception finding ruleset " + rulesetName +
                                       " of project " + projectName, re);
    }
  }

  /**
   * Executes the given facts as input to the given rulesest in the given project
   * @return RulesetContext the ruleset context with the executed facts
   */
  public RulesetContext invokeRuleset(RulesetContext rulesetCtxt)
    throws NoSuchProjectException, NoSuchRuleException, RuleException {
    
    // The cast requires the default ruleset context implementation; any other context type throws
    // ClassCastException.
    com.melsanix.qrules.networkcommon.DefaultRulesetContext defaultRulesetContext = 
      (com.melsanix.qrules.networkcommon.DefaultRulesetContext)rulesetCtxt;

    // Each call gets a new helper over the shared reteSource, so engines still come from this
    // bean's caches.
    ruleEngineAPIHelper = new com.melsanix.qrules.rete.ReteRuleEngineAPIHelper(reteSource);

    // The context is evaluated in place and returned as the same object.
    ruleEngineAPIHelper.evaluateFacts(defaultRulesetContext);  
    return defaultRulesetContext;
  }

  /**
   * Executes the given facts as input to the given rulesest in the given project
   * @return Collection the collection of facts
   */
  public Collection invokeRuleset(String projectName, String rulesetName, Collection facts)
    throws NoSuchProjectException, NoSuchRuleException, RuleException {

    ruleEngineAPIHelper =
      new ReteRuleEngineAPIHelper(reteSource);
    // The same collection is returned, holding whatever the helper left in it.
    ruleEngineAPIHelper.executeRuleset(projectName, rulesetName, facts);
    return facts;
  }

  /**
   * Executes the given facts as input to the given rulesest in the given project
   * @return java.util.List - a list of the executed facts
   */
  public List invokeRuleset(String projectName, String rulesetName, List facts)
    throws NoSuchProjectException, NoSuchRuleException, RuleException {

    ruleEngineAPIHelper =
      new ReteRuleEngineAPIHelper(reteSource);

    // The list is returned as passed, after the helper has executed the ruleset on it.
    ruleEngineAPIHelper.executeRuleset(projectName, rulesetName, facts);
    return facts;
  }

  /**
   * Executes the given facts as input to the given rulesest in the given project
   * @return List fatcs the results of the execution
   */
  public List invokeRuleset(String projectName, String rulesetName, List facts, DebugLogger logger)
    throws NoSuchProjectException, NoSuchRuleException, RuleException {

    ruleEngineAPIHelper =
      new ReteRuleEngineAPIHelper(reteSource);

    // The logger is passed through so the helper can record debug output for this execution.
    ruleEngineAPIHelper.executeRuleset(projectName, rulesetName, facts, logger);
    return facts;
  }

  /**
   * Completely evaluates all rulesets invoked by the Global ruleset of
   * this project
   * @param context. The context that has the project facts and globals.
   * @return the given context
   */
  public ProjectContext invokeRulesetsOfProject(ProjectContext context) throws NoSuchRuleException, RuleException {

    // Loads the merged global ruleset, for example "Global_P" for project "P", and lets the helper
    // evaluate the context's facts through the rulesets that ruleset invokes.
    try {
      String projectName = context.getProjectName();
      String globalRulesetName = new StringBuffer("Global_").append(projectName).toString();
      Ruleset globalRuleset = (Ruleset) getRuleset(projectName, globalRulesetName);

      ReteRuleEngineAPIHelper.evaluateFacts(reteSource,
					    (com.melsanix.qrules.networkcommon.DefaultProjectContext)context, globalRuleset);

    } catch (NoSuchProjectException nspe) {
      // The method does not declare NoSuchProjectException, so it is rewrapped as RuleException
      // with the original as its cause.
      throw new com.melsanix.qrules.engine.RuleException(nspe.getMessage(), nspe);
    }
    return context;
  }

  /**
   * Flags entries in the merged ruleset that came from the global ruleset, matched by name:
   * variables become common definitions and action rules become base rules.
   */
  private void markCommonDefinitionsAndBaseRules(Ruleset ruleset, Ruleset globalRuleset) {

    String[] globalVariableNames = globalRuleset.getVariableNames();

    String[] baseRuleNames       = globalRuleset.getRuleNames();

    // Global variable names missing from the merged ruleset are skipped.
    for (int i = 0; i < globalVariableNames.length; i++) {
      Variable var = (Variable)ruleset.getVariable(globalVariableNames[i]);
      if (var != null) var.makeCommonDefinition(true);
    }

    // Global rule names that are not action rules in the merged ruleset yield null and are
    // skipped.
    for (int i = 0; i < baseRuleNames.length; i++) {
      ActionRule actionRule = ruleset.getActionRule(baseRuleNames[i]);
      if (actionRule != null) actionRule.makeBaseRule(true);
    }
  }

  /**
   * Sets the session context. It is cached locally in this class to
   * enable beans to inspect the state of their invoking transaction.
   *
   * @param ctx The session context of this bean.
   */
  public void setSessionContext(SessionContext ctx) throws javax.ejb.EJBException {
    // The context is stored unconditionally, even when it is null.
    context = ctx;

    // With a non-null context, the InitialContext is created now, so a naming failure surfaces
    // here as EJBException.
    if (context != null)
      getInitialContext();

    // Logs each call, whether or not the context is null.
    Helper.debug("setSessionContext called", getBeanName());
  }
}
