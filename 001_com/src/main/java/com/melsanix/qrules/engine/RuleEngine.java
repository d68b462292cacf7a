package com.melsanix.qrules.engine;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * The Rule Engine interface is used by applications to access projects and
 * rulesets and to invoke them.
 * <p>
 * All methods of this interface can throw a RemoteException in a Remote Rule Engine implementation.
 * <p>
 * The Rule Engine provides AbstractProject and AbstractRuleset objects, which store information
 * about the rules and the rule sets that they define.
 * <p>
 * ProjectContext is returned by RuleEngine.createProjectContext().
 * RulesetContext is returned by RuleEngine.createRulesetContext().
 * <p>
 * All RuleEngine implementations must implement this interface.
 *
 */
public interface RuleEngine {


    /**
     * Creates and returns a ProjectContext for the given project name that contains
     * the user application's objects and a set of rules to execute.
     *
     * @param projectName Name of the Project for which to create the context.
     * @return ProjectContext A ProjectContext instance.
     * @throws NoSuchProjectException if the project does not exist.
     * @throws RuleException if there is an error.
     * @throws RemoteException if a remote call fails.
     */
    ProjectContext createProjectContext(String projectName)
      throws NoSuchProjectException, RuleException, RemoteException;


    /**
     * Creates and returns a RulesetContext for the given ruleset.
     *
     * @param projectName Name of the Project in which the ruleset is located.
     * @param rulesetName Name of the Ruleset for which to create the context.
     * @return RulesetContext A RulesetContext instance.
     * @throws NoSuchProjectException       if the project does not exist.
     * @throws NoSuchRuleException          if no such ruleset exists
     * @throws RuleException                if there is an error.
     * @throws RemoteException              if a remote call fails.
     */
    RulesetContext createRulesetContext(String projectName, String rulesetName)
      throws NoSuchProjectException, NoSuchRuleException, RuleException,
      RemoteException;

    /**
     * Returns the project for the given name.
     *
     * @param projectName Name of the Project to return.
     * @return Project A Project instance.
     * @throws NoSuchProjectException       if the project does not exist.
     * @throws RuleException                if there is an error.
     * @throws RemoteException              if a remote call fails.
     */
    AbstractProject getProject(String projectName)
      throws NoSuchProjectException, RuleException,
      RemoteException;

    /**
     * Returns the ruleset for the given name.
     *
     * @param projectName Name of the Project in which the ruleset is located.
     * @param rulesetName Name of the Ruleset to return.
     * @return Ruleset A Ruleset instance.
     * @throws NoSuchProjectException       if the project does not exist.
     * @throws NoSuchRuleException if no such ruleset exists
     * @throws RuleException       if there is an error.
     * @throws RemoteException     if a remote call fails.
     */
    AbstractRuleset getRuleset(String projectName, String rulesetName)
      throws NoSuchProjectException, NoSuchRuleException, RuleException,
      RemoteException;

    /**
     * Invokes the ruleset described by the given context.
     */
    RulesetContext invokeRuleset(RulesetContext contextObj)
      throws NoSuchProjectException, NoSuchRuleException, RuleException,
      RemoteException;

    /**
     * Invokes the named ruleset with the given collection of objects.
     */
    Collection invokeRuleset(String projectName, String rulesetName, Collection objs)
      throws NoSuchProjectException, NoSuchRuleException, RuleException,
      RemoteException;

    /**
     * Invokes the named ruleset with the given list of objects.
     */
    List invokeRuleset(String projectName, String rulesetName, List listObject)
      throws NoSuchProjectException, NoSuchRuleException, RuleException,
      RemoteException;

    /**
     * Invokes the rulesets of the project described by the given context.
     */
    ProjectContext invokeRulesetsOfProject(ProjectContext contextObj)
      throws NoSuchRuleException, RuleException, RemoteException;
}
