/*
 * Declares an administration context similar to RuleAdminAPI but without RemoteException, so its
 * failures are only rule, project or permission-set exceptions. It adds getProperties, a boolean
 * editing lock through getEditingSession, and abandonEditing. Its ruleset, profiler and reload
 * methods always take a project name. The only name-only method for rulesets is getEditingSession,
 * and getRuleset has no name-only overload here. RuleAdministrationHandler.startService receives
 * this context.
 */
package com.melsanix.qrules.admin;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetException;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;

import java.util.Properties;

public interface RuleAdminContext {
  public void addPermissionSet(AbstractPermissionSet permset) throws DuplicatePermissionsetNameException, PermissionSetException;
  public void addRuleset(AbstractRuleset ruleset) throws DuplicateRulesetNameException, RuleException;
  public void addAliasSet(AbstractAliasSet aliasset) throws DuplicateRulesetNameException, RuleException;
  /**
   * Unlike the RuleAdminAPI versions, these declare NoSuchProjectException and NoSuchRuleException
   * for a missing parent project or ruleset.
   */
  public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasset) throws DuplicateRulesetNameException, RuleException, NoSuchProjectException;
  public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasset) throws DuplicateRulesetNameException, RuleException, NoSuchRuleException;
  /**
   * The name listings declare checked exceptions here, while the RuleAdminAPI listings declare
   * only RemoteException.
   */
  public String[] getPermissionSetNames() throws PermissionSetException;
  public String[] getProjectNames() throws RuleException;
  public AbstractProject getProject(String projectName) throws NoSuchProjectException, RuleException;
  public AbstractPermissionSet getPermissionSet(String permSetName) throws NoSuchPermissionSetException, PermissionSetException;
  public AbstractAliasSet getAliasSetOfProject(String projectName) throws NoSuchProjectException, NoSuchRuleException, RuleException;
  /**
   * The second parameter is named languageCode here, where RuleAdminAPI names it aliasSetName.
   */
  public AbstractAliasSet getAliasSetOfProject(String projectName, String languageCode) throws NoSuchProjectException, NoSuchRuleException, RuleException;
  public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName) throws NoSuchRuleException, RuleException, NoSuchProjectException;
  public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName, String languageCode) throws NoSuchRuleException, RuleException, NoSuchProjectException;
  public void updatePermissionSet(AbstractPermissionSet permset) throws NoSuchPermissionSetException, PermissionSetException;
  /**
   * updateProject declares DuplicateProjectNameException, which RuleAdminAPI.updateProject does
   * not declare.
   */
  public void updateProject(AbstractProject project) throws NoSuchProjectException, RuleException, DuplicateProjectNameException;
  public void updateAliasSet(AbstractAliasSet aliasset) throws NoSuchRuleException, RuleException;
  public void reloadProject(String projectName) throws NoSuchProjectException, RuleException;
  public void reloadRuleset(String projectName, String rulesetName) throws NoSuchProjectException, NoSuchRuleException, RuleException;
  /**
   * The profiler calls declare plain Exception, as in RuleAdminAPI, but there is no overload with
   * only a ruleset name.
   */
  public ProfilerResult getProfilerResult(String projectName, String rulesetName) throws Exception;
  public void resetProfiler(String projectName, String rulesetName) throws Exception;
  public AbstractRuleset getRuleset(String projectName, String rulesetName) throws NoSuchProjectException, NoSuchRuleException, RuleException;
  public void updateRuleset(AbstractRuleset ruleset) throws NoSuchRuleException, RuleException;
  /**
   * Returns a Properties object and declares no exception.
   */
  public Properties getProperties();
  public boolean isAutoReloadSupported();
  /**
   * Returns a boolean rather than a session object and takes only a ruleset name. abandonEditing
   * takes the same name and declares no exception.
   */
  public boolean getEditingSession(String rulesetName) throws RuleEditingException;
  public void abandonEditing(String rulesetName);
  /**
   * Takes the same int operation IDs that RuleAdminAPI defines as constants.
   */
  public boolean isOperationAllowed(int operationID);
}
