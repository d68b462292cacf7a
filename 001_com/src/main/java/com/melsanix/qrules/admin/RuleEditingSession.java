/*
 * Declares a remote editing session. verifyAdd and verifyRemove check single aliases, and the
 * commit methods store a whole alias set, project or ruleset. abandonEditing takes a ruleset name.
 * Every method may throw RemoteException, and verification and commits may also throw
 * RuleEditingException.
 */
package com.melsanix.qrules.admin;

import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.RuleException;

import java.rmi.RemoteException;

public interface RuleEditingSession {
  /**
   * The alias parameter is typed only as Object, so the compiler does not check what kind of alias
   * is passed.
   */
  public void verifyAdd(Object alias) throws RuleEditingException, RemoteException;
  public void verifyRemove(Object alias) throws RuleEditingException, RemoteException;
  public void commitAliasSet(AbstractAliasSet aliasSet) throws RuleEditingException, RuleException, RemoteException;
  public void commitProject(AbstractProject project) throws RuleEditingException, RuleException, RemoteException;
  public void commitRuleset(AbstractRuleset ruleset) throws RuleEditingException, RuleException, RemoteException;
  public void abandonEditing(String rulesetName) throws RemoteException;
}
