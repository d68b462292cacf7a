package com.melsanix.qrules.engine;

import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;

/**
 * this interface provides the method that the rule engine implementation would require
 * from the persistentstore implementation.
 */

public interface RulePersistenceHandler{


    /**
     * adds a project and it's relate details to the persistentstore.
     * @param project AbstractProject
     * @throws DuplicateProjectNameException if there is already a project in the
     *       persistentstore with the same name.
     * @throws RuleException other errors related this contract with store.
     * @throws UnsupportedOperationException if the manipulation is not supported
     *       by the persistentstore implementation.
     */
   void addProject(AbstractProject project)
   throws DuplicateProjectNameException, RuleException, UnsupportedOperationException;

   /**
    * adds a <b>Ruleset</b> and it's relate details to the persistentstore.
    * @param ruleset AbstractRuleset
    * @throws DuplicateRulesetNameException if there is already a ruleset in the
    *       persistentstore with the same name.
    * @throws RuleException other errors related this contract with store.
    * @throws UnsupportedOperationException if the manipulation is not supported
    *       by the persistentstore implementation.
    */
  void addRuleset(AbstractRuleset ruleset)
  throws DuplicateRulesetNameException, RuleException, UnsupportedOperationException;


  /**
   * adds an <b>AliasSet</b> associated with a given <code>Ruleset</code> and it's relate details to the persistentstore.
   * @param aliasSet AbstractAliasSet
   * @throws DuplicateRulesetNameException if there is already an alias set in the
   *       persistentstore with the same name.
   * @throws RuleException other errors related this contract with store.
   * @throws UnsupportedOperationException if the manipulation is not supported
   *       by the persistentstore implementation.
   */
 void addAliasSet(AbstractAliasSet aliasSet)
 throws DuplicateRulesetNameException, RuleException, UnsupportedOperationException;


  /**
   * updates the information regarding a given project.
   * @param project AbstractProject
   * @throws NoSuchProjectException if there doesnt exist a project with the name passed.
   * @throws RuleException other errors related this contract with store.
   * @throws UnsupportedOperationException if the manipulation is not supported
   *       by the persistentstore implementation.
   */

  void updateProject(AbstractProject project)
  throws NoSuchProjectException, RuleException, UnsupportedOperationException;


  /**
    * updates the information regarding a given ruleset.
    * @param ruleset AbstractRuleset
    * @throws NoSuchRuleException if there doesnt exist a ruleset with the name passed.
    * @throws RuleException other errors related this contract with store.
    * @throws UnsupportedOperationException if the manipulation is not supported
    *       by the persistentstore implementation.
    */

   void updateRuleset(AbstractRuleset ruleset)
  throws NoSuchRuleException, RuleException, UnsupportedOperationException;


  /**
   * update details regarding the <b>AliasSet</b> belonging to a given <code>Ruleset</code>.
   * @param aliasSet AbstractAliasSet
   * @throws NoSuchRuleException if there doesnt exist a ruleset with the name passed.
   * @throws RuleException other errors related this contract with store.
   * @throws UnsupportedOperationException if the manipulation is not supported
   *       by the persistentstore implementation.
   */
  void updateAliasSet(AbstractAliasSet aliasSet)
  throws NoSuchRuleException, RuleException, UnsupportedOperationException;


   /**
    * list the name of projects available in the persistent store.
    * @return String[]
    * @throws RuleException
    * @throws UnsupportedOperationException
    */
  public String[] listProjectNames()
  throws RuleException, UnsupportedOperationException;

  /**
   * retrives the <code>AbstractProject</code> with the given name from the storage.
   * @param projectName String
   * @return AbstractProject
   * @throws NoSuchProjectException if there is no <code>AbstractProject</code> with the given name.
   * @throws RuleException  other errors related this contract with store.
   */
  AbstractProject getProject(String projectName)
  throws NoSuchProjectException, RuleException;

  /**
   * retrieves <code>Ruleset</code> with the given project name ans ruleset name.
   * @param projectName String
   * @param rulesetName String
   * @return AbstractRuleset
   * @throws NoSuchRuleException
   * @throws NoSuchProjectException
   * @throws RuleException
   */
  AbstractRuleset getRuleset(String projectName, String rulesetName)
  throws  NoSuchRuleException, NoSuchProjectException, RuleException;

  /**
   * retrives the <code>AliasSet</code> associated with the given <code>Ruleset</code>.
   * @param projectName String
   * @param rulesetName String
   * @return AbstractAliasSet
   * @throws RuleException
   * @throws NoSuchProjectException
   * @throws NoSuchRuleException
   */
  AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName)
  throws  RuleException, NoSuchProjectException, NoSuchRuleException;

  /**
   * gets the <code>AliasSet</code> associated with the the whole <code>AbstractProject</code>.
   * @param projectName String
   * @return AbstractAliasSet
   * @throws RuleException
   * @throws NoSuchProjectException
   * @throws NoSuchRuleException
   */
  AbstractAliasSet getAliasSetOfProject(String projectName)
  throws RuleException, NoSuchProjectException, NoSuchRuleException;

  /**
   * gets the named <code>AliasSet</code> associated with the <code>AbstractProject</code>.
   * @param projectName String
   * @param aliasSetName String
   * @return AbstractAliasSet
   * @throws RuleException
   * @throws NoSuchProjectException
   * @throws NoSuchRuleException
   */
  AbstractAliasSet getAliasSetOfProject(String projectName, String aliasSetName)
  throws RuleException, NoSuchProjectException, NoSuchRuleException;

  /**
   * deletes the given ruleset from the persistent store.
   * @param projectName String
   * @param rulesetName String
   * @throws NoSuchRuleException
   * @throws RuleException
   * @throws UnsupportedOperationException
   * @throws NoSuchProjectException
   */
 void deleteRuleset(String projectName, String rulesetName)
 throws NoSuchRuleException, RuleException, UnsupportedOperationException, NoSuchProjectException;



  /**
   * tells whether the store supports adding projects.
   * @return boolean
   */
  boolean supportsAddProject();

  /**
   * This tells whether the store supports adding rulesets. When it returns false, callers should
   * expect addRuleset to throw UnsupportedOperationException.
   */
  boolean supportsAddRuleset();

  /**
   * This tells whether the store supports adding alias sets. When it returns false, callers should
   * expect addAliasSet to throw UnsupportedOperationException.
   */
  boolean supportsAddAliasSet();

  /**
   * tells whether the store supports updating projects.
   * @return boolean
   */
 boolean supportsUpdateProject();

  /**
   * tells whether the store supports updating rulesets.
   * @return boolean
   */
  boolean supportsUpdateRuleset();

  /**
   * tells whether the store supports updating alias sets.
   * @return boolean
   */
  boolean supportsUpdateAliasSet();


  /**
   * tells whether the store supports listing project names.
   * @return boolean
   */
 boolean supportsListProjectNames();

 /**
  * tells whether the store supports listing ruleset names.
  * @return boolean
  */
 boolean supportsListRulesetNames();

  /**
   * This tells whether the store supports deleting rulesets. When it returns false, callers should
   * expect deleteRuleset to throw UnsupportedOperationException.
   */
  boolean supportsDeleteRuleset();

  /**
   * Permissions specific method
   * @return PermissionSetPersistenceHandler
   */

  PermissionSetPersistenceHandler getPermissionSetPersistenceHandler();



   /**
    * adds an <b>AliasSet</b> associated with a given <code>AbstractProject</code> and
    * it's relate details to the persistent store.
    * @param project AbstractProject
    * @param aliasSet AbstractAliasSet
    * @throws RuleException other errors related this contract with store.
    * @throws UnsupportedOperationException if the manipulation is not supported by the persistentstore implementation.
    * @throws DuplicateRulesetNameException
    * @throws NoSuchProjectException
    */

   void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasSet)
  throws RuleException, UnsupportedOperationException, DuplicateRulesetNameException, NoSuchProjectException;


  /**
   * adds an <b>AliasSet</b> associated with a given <code>AbstractRuleset</code> and
   * it's relate details to the persistent store.
   * @param ruleset AbstractRuleset
   * @param aliasSet AbstractAliasSet
   * @throws RuleException other errors related this contract with store.
   * @throws UnsupportedOperationException if the manipulation is not supported by the persistentstore implementation.
   * @throws NoSuchRuleException
   * @throws DuplicateRulesetNameException
   */

  void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasSet)
  throws RuleException, UnsupportedOperationException,  NoSuchRuleException, DuplicateRulesetNameException;

/**
 * retrieves <code>AbstractAliasSet</code> that is associated with the give <code>Ruleset</code>
 * @param projectName String
 * @param rulesetName String
 * @param aliasSetName String
 * @return AbstractAliasSet
 * @throws RuleException
 * @throws NoSuchRuleException
 * @throws NoSuchProjectException
 */
AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName, String aliasSetName)
throws RuleException, NoSuchRuleException, NoSuchProjectException;



}
