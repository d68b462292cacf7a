/*
 * Declares remote administration of rulesets, projects, alias sets and permission sets, along with
 * profiler access, ruleset editing sessions and capability checks. Every method declares
 * RemoteException, so each call can fail in transport as well as in the rule engine. Many lookups
 * come in two overloads: one takes only a name, and the other also takes a project name.
 * RuleAdminClient hands out this interface. RuleAdminContext declares a similar set of methods
 * without RemoteException.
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
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;

import java.rmi.RemoteException;

public interface RuleAdminAPI {
  /**
   * Numbered consecutively from 2001 to 2017, these operation IDs are the int values that can be
   * passed to isOperationAllowed to ask whether an operation is permitted. There are add, update,
   * reload and get codes, but no remove code.
   */
  public static final int OPERATION_GET_RULESET_NAMES = 2001;
  public static final int OPERATION_ADD_RULESET = 2002;
  public static final int OPERATION_UPDATE_RULESET = 2003;
  public static final int OPERATION_EDIT_RULESET = 2004;
  public static final int OPERATION_RELOAD_RULESET = 2005;
  public static final int OPERATION_GET_PROFILER_RESULT = 2006;
  public static final int OPERATION_RESET_PROFILER = 2007;
  public static final int OPERATION_ADD_ALIASSET = 2008;
  public static final int OPERATION_UPDATE_ALIASSET = 2009;
  public static final int OPERATION_GET_PROJECT_NAMES = 2010;
  public static final int OPERATION_UPDATE_PROJECT = 2011;
  public static final int OPERATION_RELOAD_PROJECT = 2012;
  public static final int OPERATION_GET_PERMISSIONSET_NAMES = 2013;
  public static final int OPERATION_GET_PERMISSIONSET = 2014;
  public static final int OPERATION_ADD_PERMISSIONSET = 2015;
  public static final int OPERATION_UPDATE_PERMISSIONSET = 2016;
  public static final int OPERATION_RELOAD_PERMISSIONSET = 2017;

  /**
   * Additions can fail with a duplicate-name exception. addRuleset can also fail with
   * NoSuchProjectException, presumably because a ruleset belongs to a project that must already
   * exist.
   */
  public void addPermissionSet(AbstractPermissionSet permset) throws DuplicatePermissionsetNameException, PermissionSetException, RemoteException;
  public void addRuleset(AbstractRuleset ruleset) throws RemoteException, DuplicateRulesetNameException, RuleException, NoSuchProjectException;
  public void addAliasSet(AbstractAliasSet aliasset) throws RemoteException, DuplicateRulesetNameException, RuleException;
  public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasset) throws RemoteException, DuplicateRulesetNameException, RuleException;
  public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasset) throws RemoteException, DuplicateRulesetNameException, RuleException;
  /**
   * These return plain String arrays of names. The full objects are then fetched one by one with
   * the matching get methods.
   */
  public String[] getRulesetNames() throws RemoteException;
  public String[] getProjectNames() throws RemoteException;
  public String[] getPermissionSetNames() throws RemoteException;
  /**
   * This overload has only a ruleset name. The second overload also names the project and declares
   * NoSuchProjectException for an unknown project.
   */
  public AbstractRuleset getRuleset(String name) throws NoSuchRuleException, RuleException, RemoteException;
  public AbstractRuleset getRuleset(String projectName, String rulesetName) throws NoSuchRuleException, NoSuchProjectException, RuleException, RemoteException;
  public AbstractProject getProject(String projectName) throws NoSuchProjectException, RuleException, RemoteException;
  public AbstractPermissionSet getPermissionSet(String permissionSetName) throws NoSuchPermissionSetException, RemoteException;
  /**
   * Alias sets can be found by their own name, by project, or by project and ruleset. The
   * three-argument forms also take an alias set name.
   */
  public AbstractAliasSet getAliasSet(String aliasSetName) throws RemoteException, NoSuchRuleException, RuleException;
  public AbstractAliasSet getAliasSetOfProject(String projectName) throws RemoteException, NoSuchRuleException, RuleException, NoSuchProjectException;
  public AbstractAliasSet getAliasSetOfProject(String projectName, String aliasSetName) throws RemoteException, NoSuchRuleException, RuleException, NoSuchProjectException;
  public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName) throws RemoteException, NoSuchRuleException, RuleException;
  public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName, String aliasSetName) throws RemoteException, NoSuchRuleException, RuleException;
  /**
   * Each update replaces an existing object and fails with a NoSuch exception when the object does
   * not exist. None of the updates declares a duplicate-name failure.
   */
  public void updateRuleset(AbstractRuleset ruleset) throws RemoteException, NoSuchRuleException, RuleException;
  public void updateProject(AbstractProject project) throws NoSuchProjectException, RuleException, RemoteException;
  public void updatePermissionSet(AbstractPermissionSet permset) throws NoSuchPermissionSetException, PermissionSetException, RemoteException;
  public void updateAliasSet(AbstractAliasSet aliasset) throws RemoteException, NoSuchRuleException, RuleException;
  /**
   * Profiler calls declare plain Exception, so callers have to catch broadly. Each is overloaded
   * with and without a project name.
   */
  public ProfilerResult getProfilerResult(String rulesetName) throws Exception, RemoteException;
  public ProfilerResult getProfilerResult(String projectName, String rulesetName) throws Exception, RemoteException;
  public void resetProfiler(String rulesetName) throws Exception, RemoteException;
  public void resetProfiler(String projectName, String rulesetName) throws Exception, RemoteException;
  /**
   * Reloading takes only names, never objects, for both a single ruleset and a whole project.
   */
  public void reloadRuleset(String ruleset) throws NoSuchRuleException, RuleException, RemoteException;
  public void reloadRuleset(String project, String ruleset) throws NoSuchRuleException, NoSuchProjectException, RuleException, RemoteException;
  public void reloadProject(String project) throws NoSuchProjectException, RuleException, RemoteException;
  /**
   * Unlike RuleAdminContext, which returns a boolean, this returns a session object. Further edits
   * and commits go through that object.
   */
  public RuleEditingSession getEditingSession(String ruleset) throws NoSuchRuleException, RuleEditingException, RemoteException;
  /**
   * The capability queries still declare RemoteException, because they are answered remotely too.
   */
  public boolean isAutoReloadSupported() throws RemoteException;
  public boolean isOperationAllowed(int operationID) throws RemoteException;
}
