package com.melsanix.qrules.engine;

import java.io.Serializable;

/**
 * The ProjectContext is a container for storing objects
 * needed when invoking one or more Rulesets.
 * <p>
 * ProjectContext (extends AbstractContext) is used when one or more rulesets
 * need to be executed.
 *
 */
public abstract class ProjectContext extends AbstractContext
  implements Serializable {

    /**
     * Project name for this context; it stays null until a subclass sets it.
     */
    protected String projectName;

    /**
     * At most one listener; a second call to setInvocationListener replaces the first. Passing
     * null removes it.
     */
    protected InvocationListener listener;

    /**
     * Adds a Ruleset.
     *
     * @param rulesetName The Ruleset name to add to this ProjectContext.
     */
    public abstract void addRuleset(String rulesetName);

    /**
     * Adds several Rulesets.
     *
     * @param rulesetNames An array of Ruleset names to add to this ProjectContext.
     */
    public abstract void addRulesets(String[] rulesetNames);

    /**
     * Returns all Rulesets defined within the project as an array of strings.
     *
     * @return array of ruleset names in the project.
     */
    public abstract String[] getAvailableRulesetsInProject();

   /**
    * Returns the name of the project of this context, if any.
    */
   public String getProjectName() {
       return projectName;
   }

   /**
    * Registers an InvocationListener with this ProjectContext.
    *
    * @param invocationListener The InvocationListener to be set.
    */
   public void setInvocationListener(InvocationListener invocationListener) {
       this.listener = invocationListener;
   }
}
