package com.melsanix.qrules.reteadminclient;

import com.melsanix.qrules.admin.RuleEditingException;
import com.melsanix.qrules.admin.RuleEditingSession;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;

import java.rmi.RemoteException;

/**
 *
 * This class implements the Rule Editing Session
 * 
 */
public class SocketReteEditingSession implements RuleEditingSession {
	// Ruleset that is going to be edited
	private String ruleset;

	// API implementation for editing on the remote
	private SocketReteAdminAPIImpl api;

	// true if the RuleEditingSession is active, false means committing
	// /abandoning is done
	private boolean active = true;

	/**
	 * Constructs a SocketReteEditingSession.
	 * 
	 * @param rulesetName
	 * @param api
	 */
	public SocketReteEditingSession(String rulesetName, SocketReteAdminAPIImpl api) {
		this.ruleset = rulesetName;
		this.api = api;
	}

	/**
	 * Abandon the current editing session on the remote side and close this
	 * editing session.
	 * 
	 * @param rulesetName
	 */
	public void abandonEditing(String rulesetName) throws RemoteException {
		// The remote side is told first; if that call throws, the session stays active and can
		// still be committed or abandoned.
		api.abandonEditing(rulesetName);
		active = false;
	}

	/**
	 * Fails with RuleEditingException once the session is closed; a missing rule on the remote
	 * side is rethrown as RuleEditingException. The session stays open afterwards.
	 */
	public void commitAliasSet(AbstractAliasSet aliasset) throws com.melsanix.qrules.admin.RuleEditingException,
	com.melsanix.qrules.engine.RuleException, RemoteException {
		if (active) {
			try {
				api.updateAliasSet(aliasset);
			}
			catch (NoSuchRuleException nsre) {
				throw new RuleEditingException("Error committing AliasSet: " + nsre.getMessage());
			}
		}
		else {
			throw new RuleEditingException("Rule Editing Session not active");
		}
	}

	/**
	 * Commit changes to a project.
	 * 
	 * @param project
	 */
	public void commitProject(AbstractProject project) throws com.melsanix.qrules.admin.RuleEditingException,
	com.melsanix.qrules.engine.RuleException, RemoteException {
		if (active) {
			try {
				// Unlike commitRuleset, this keeps the session active, so several projects can be
				// committed in one session.
				api.updateProject(project);
				// Only reload project, if ReteAdmin doesn't support auto
				// reloading
				if (!api.isAutoReloadSupported()) {
					api.reloadProject(project.getName());
				}
			}
			catch (NoSuchProjectException nspe) {
				throw new RuleEditingException("Error committing Project: " + nspe.getMessage());
			}

		}
		else {
			throw new RuleEditingException("Rule Editing Session not active");
		}
	}

	/**
	 * Commit changes to a ruleset and close the editing session.
	 * 
	 * @param ruleset
	 */
	public void commitRuleset(AbstractRuleset ruleset) throws com.melsanix.qrules.admin.RuleEditingException,
	com.melsanix.qrules.engine.RuleException, RemoteException {
		if (active) {
			try {
				api.updateRuleset(ruleset);
				// Only reload ruleset on the remote if ReteAdmin doesn't
				// support auto reloading
				if (!api.isAutoReloadSupported()) {
					// Reloads the ruleset named when the session was created, not the name carried
					// by the committed ruleset.
					api.reloadRuleset(this.ruleset);
				}
			}
			catch (NoSuchRuleException nsre) {
				throw new RuleEditingException("Error committing Ruleset: " + nsre.getMessage());
			}

			// Runs only after a successful update and reload; if either throws, the session stays
			// active so the commit can be retried.
			abandonEditing(ruleset.getName());
		}
		else {
			throw new RuleEditingException("Rule Editing Session not active");
		}
	}

	/**
	 * Get the name of the ruleset that is being edited by this editing session.
	 * 
	 * @return ruleset name
	 */
	public String getRulesetName() throws RemoteException {
		return this.ruleset;
	}

	/**
	 * Verify an object to be added to the current session.
	 */
	public void verifyAdd(Object element) throws com.melsanix.qrules.admin.RuleEditingException, RemoteException {
		if (active) {
			api.verifyAdd(element);
		}
		else {
			throw new RuleEditingException("Rule Editing Session not active");
		}
	}

	/**
	 * Verify an object to be removed from the current session.
	 */
	public void verifyRemove(Object element) throws com.melsanix.qrules.admin.RuleEditingException, RemoteException {
		if (active) {
			api.verifyRemove(element);
		}
		else {
			throw new RuleEditingException("Rule Editing Session not active");
		}
	}
} // class SocketReteEditingSession
