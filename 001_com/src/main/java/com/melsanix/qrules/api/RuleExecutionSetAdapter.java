package com.melsanix.qrules.api;

import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Ruleset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetCreateException;

/**
 * Adapter class to translate the Ruleset object into a JSR-94<br>
 * RuleExecutionSet object.
 *
 */

public class RuleExecutionSetAdapter implements RuleExecutionSet
, Serializable {

  private String fDefaultObjectFilterClassName;
  private Map fProperties;
  private List fRules;
  private String fProjectsDir;
  private Ruleset fRuleset;
  private Ruleset fGlobalRuleset;


   /**
    * RuleExecutionSetAdapter constructor.
    *
    * @param ruleSet  The ruleset to adapt.
    * @param projectsDir The projects directory the global ruleset is loaded from.
    *
    * @exception IllegalArgumentException
    *            ruleset param cannot be null.
    * @exception RuleExecutionSetCreateException
    *            if the global ruleset the ruleset uses cannot be loaded.
    */
  public RuleExecutionSetAdapter(Ruleset ruleSet , String projectsDir)
    throws RuleExecutionSetCreateException {
    if (ruleSet == null) {
      throw new IllegalArgumentException("ruleset cannot be null!");
    }
    
    fRuleset = ruleSet;
    fProjectsDir = projectsDir;
    // The global ruleset is only looked up for a ruleset that uses it and is not itself the global
    // one, so a global ruleset never loads itself.
    if (ruleSet.usesGlobal() && !(ruleSet.isGlobalRuleset())) {
      // The global ruleset name is "Global_" plus the project name, e.g. project "Loans" gives
      // "Global_Loans".
      StringBuffer gBuffer = new StringBuffer("Global_");
      gBuffer.append(fRuleset.getProjectName());
      String glbRulesetName = gBuffer.toString();
      System.out.println(new StringBuffer("GRuleset ")
				   .append(glbRulesetName).toString());
      // A failed load ends construction, so merge never runs without the global ruleset.
      try {
      FileRulePersistenceHandler fpHandler = 
	new FileRulePersistenceHandler(fProjectsDir);
      fGlobalRuleset = (Ruleset)
	fpHandler.getRuleset(fRuleset.getProjectName(), glbRulesetName);
      System.out.println(fGlobalRuleset.getName());
      }
      catch(Exception e) {
	e.printStackTrace();
	throw new RuleExecutionSetCreateException(e.getMessage(), e);
      }
      // Flow rulesets are not merged here; sessions pass the global ruleset to FlowEngine
      // separately through getGlobalRuleset.
      if(!ruleSet.isFlowRuleset()) {
	ruleSet.merge(fGlobalRuleset);
      }
    }
  }


  /**
   * This method clones an <code>RuleExecutionSetAdapter</code> object.
   * @return The cloned RuleExecutionSetAdapter object.
   */
  public Object clone() throws CloneNotSupportedException {
    // The clone gets its own Ruleset copy and a rebuilt rule list, so the adapters in fRules wrap
    // the cloned ruleset's rules, not the source's.
    RuleExecutionSetAdapter myClone =
        (RuleExecutionSetAdapter) super.clone();
    myClone.fRuleset = (Ruleset) fRuleset.clone();
    // Assumes fProperties is already a HashMap; it stays null until setProperty has been called at
    // least once.
    myClone.fProperties = (fProperties == null) ? null
        : (Map) ((HashMap) fProperties).clone();
    myClone.fRules = null;
    myClone.getRules(); // reconstruction of the fRules
    return myClone;
  }



  /**
   * Getter method for the default ObjectFilter.
   *
   * @return The class name of the default ObjectFilter. The default
   *     ObjectFilter can be null.
   */
  public String getDefaultObjectFilter() {
    return fDefaultObjectFilterClassName;
  }

  /**
   * Getter method for the default ObjectFilter instance.
   * If the default ObjectFilter class name is null (default), this will
   * return an instance of {@link ObjectFilterImpl}. Otherwise this will
   * attempt to construct the default ObjectFilter.
   *
   * @return The default ObjectFilter instance.
   *
   * @exception InvalidRuleSessionException
   *     If the ObjectFilter instance cannot be instantiated.
   */
  public ObjectFilter getDefaultObjectFilterInstance()
      throws InvalidRuleSessionException {
    // A null class name means the built-in ObjectFilterImpl, so callers always get a usable
    // filter.
    if (fDefaultObjectFilterClassName == null) {
      return new ObjectFilterImpl();
    }
    try {
      // The class is loaded by name and built with its no-argument constructor; any failure,
      // including a wrong type, becomes InvalidRuleSessionException.
      Class clazz = Class.forName(fDefaultObjectFilterClassName);
      ObjectFilter objectFilter = (ObjectFilter) clazz.newInstance();
      return objectFilter;
    } catch (Exception ex) {
      throw new InvalidRuleSessionException(
          new StringBuffer("Unable to instantiate ObjectFilter: ")
          .append(fDefaultObjectFilterClassName).toString(), ex);
    }
  }

  /**
   * Getter for the description of this RuleExecutionSet.
   *
   * @return The description of this RuleExecutionSetAdapter,
   *     or an empty string if there is none.
   */
  public String getDescription() {
    // The ruleset's grouping reason serves as the description, with null turned into an empty
    // string.
    String desc = fRuleset.getGroupingreason();
    if (desc == null) {
      desc = "";
    }
    return desc;
  }

  /**
   * Getter for the GlobalRuleset of the ruleset
   *
   * @return The global ruleset of the ruleset.
   */
  Ruleset getGlobalRuleset() {
    return fGlobalRuleset;
  }

  /**
   * Getter for the name of this RuleExecutionSetAdapter.
   *
   * @return Name of this RuleExecutionSetAdapter.
   */
  public String getName() {
    return fRuleset.getName();
  }
  
   /**
   * Getter for the projects directory of this RuleExecutionSetAdapter.
   *
   * @return Projects directory of this RuleExecutionSetAdapter.
   */
  String getProjectsDir() {
    return fProjectsDir;
  }

  /**
   * Getter for the properties of this RuleExecutionSetAdapter.
   *
   * @param key The property name
   * @return The property object of the property name specified.
   */
  public Object getProperty(Object key) {
    Object retVal = null;
    // Returns null both for a missing key and when no property has ever been set.
    if (fProperties != null) {
      retVal = fProperties.get(key);
    }
    return retVal;
  }

  /**
   * Getter method for the list of rules.
   *
   * @return List of {@link Rule}.
   */
  public synchronized List getRules() {
    if (fRules == null) {
      //construct the fRules list.
      fRules = new ArrayList(fRuleset.getNumberOfActionRules());
      Iterator iterator = fRuleset.getActionRules();
      while (iterator.hasNext()) {
        ActionRule actionRule = (ActionRule) iterator.next();
        fRules.add(new RuleAdapter(actionRule));
      }
    }
    return fRules;
  }

  /**
   * Getter for the rule set dom. 
   *
   * @return Ruleset object.
   */
  public Ruleset getRuleset() {
    return fRuleset;
  }

  /**
   * Setter method for the default ObjectFilter.
   *
   * @param objectFilterClassname Name of the Object Filter class.
   */
  public void setDefaultObjectFilter(String objectFilterClassname) {
    fDefaultObjectFilterClassName = objectFilterClassname;
  }

  /**
   * Setter for the properties to this RuleExecutionSet.
   *
   * @param key   The property name to be set.
   * @param value The property value to be set.
   */
  public synchronized void setProperty(Object key, Object value) {
    // The map is created on first use with an initial capacity of 21.
    if (fProperties == null) {
      fProperties = new HashMap(21);
    }
    fProperties.put(key, value);
  }
 
} // End of RuleExecutionSetAdapter class
