/*
 * Runs the ruleset named by a project and a ruleset name on the given execution data and returns
 * the resulting data.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;

import java.rmi.RemoteException;

public interface IRuleEngineMediator {

	ExecutionData applyRuleset(String projectName, String rulesetName, ExecutionData data) throws RuleException, NoSuchProjectException, NoSuchRuleException, RemoteException;
}
