/*
 * Wraps a socket admin API as an editing session for one named ruleset. Commit and verify calls
 * reach the API only while the session is active, and abandoning editing, directly or after a
 * successful ruleset commit, ends the session.
 */
package com.melsanix.qrules.reteadminclient;

import com.melsanix.qrules.admin.RuleEditingException;
import com.melsanix.qrules.admin.RuleEditingSession;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;

public class ReteEditingSession implements RuleEditingSession {
   private String ruleset;
   private SocketReteAdminAPIImpl  api;
   /**
    * Cleared only by abandonEditing; once false, every commit and verify method throws
    * RuleEditingException instead of calling the API.
    */
   private boolean active = true;
   
   public ReteEditingSession(String name, SocketReteAdminAPIImpl adminapi) {
       ruleset = name;
       api = adminapi;
   }

   /**
    * The flag is cleared only after the API call returns, so if the API throws, the session stays
    * active.
    */
   public void abandonEditing(String rulesetName) throws java.rmi.RemoteException {
       api.abandonEditing(rulesetName);
       active = false;
   }

   public void commitAliasSet(com.melsanix.qrules.engine.AbstractAliasSet aliasset) throws RuleEditingException, RuleException, java.rmi.RemoteException {
       if (active) {
            try {
                api.updateAliasSet(aliasset);
            } catch (NoSuchRuleException ex) {
                throw new RuleEditingException("Error committing AliasSet: " + ex.getMessage());
            }
       } else throw new RuleEditingException("Rule Editing Session not active");
   }
   
   public void commitProject(com.melsanix.qrules.engine.AbstractProject project) throws RuleEditingException, RuleException, java.rmi.RemoteException {
       if (active) {
            try {
                api.updateProject(project);
                // The project is reloaded explicitly only when the server lacks auto reload, and
                // the session stays active after a project commit.
                if (!api.isAutoReloadSupported()) 
                    api.reloadProject(project.getName());
                } catch (NoSuchProjectException ex) {
                throw new RuleEditingException("Error committing Project: " + ex.getMessage());
            }
       } else throw new RuleEditingException("Rule Editing Session not active");
   }

   public void commitRuleset(com.melsanix.qrules.engine.AbstractRuleset ruleset) throws RuleEditingException, RuleException, java.rmi.RemoteException {
       if (active) {
            try {
                api.updateRuleset(ruleset);
                // The reload uses the session's own name through the field, because the parameter
                // shadows it, while the abandon call below uses the committed ruleset's name.
                if (!api.isAutoReloadSupported()) 
                    api.reloadRuleset(this.ruleset);
                } catch (NoSuchRuleException ex) {
                throw new RuleEditingException("Error committing Ruleset: " + ex.getMessage());
            }
            // This is reached only after the update and any reload succeed, so a ruleset commit
            // ends the session, and a rewrapped NoSuchRuleException leaves it active.
            abandonEditing(ruleset.getName());
       } else throw new RuleEditingException("Rule Editing Session not active");
   }

   public String getRulesetName() throws java.rmi.RemoteException {
       return ruleset;
   }

   public void verifyAdd(java.lang.Object obj) throws RuleEditingException, java.rmi.RemoteException {
       if (active) {
           api.verifyAdd(obj);
       } else throw new RuleEditingException("Rule Editing Session not active");
   }

   public void verifyRemove(java.lang.Object obj) throws RuleEditingException, java.rmi.RemoteException {
       if (active) {
           api.verifyRemove(obj);
       } else throw new RuleEditingException("Rule Editing Session not active");
   } 
}
