/*
 * Runs a named ruleset of a named project on the given input by passing the call to a ReteEngine.
 * The engine is built on first use by a ReteEngineFactory whose persistence handler reads from the
 * projects directory given at construction, and it is then kept for later calls.
 */
package com.melsanix.qrules.api;

import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.engine.RuleFactoryException;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.network1.ExecutionData;
import com.melsanix.qrules.network1.IRuleEngineMediator;
import com.melsanix.qrules.rete.ReteEngine;
import com.melsanix.qrules.rete.ReteEngineFactory;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;

/**
 * Creates and talks to a Rulebase
 * 
 */
class JSR94RuleEngineMediator implements IRuleEngineMediator {

  private String fProjectsDir;

  private ReteEngine fReteEngine;

  public JSR94RuleEngineMediator(String projectsDirectory) {
    fProjectsDir = projectsDirectory;
  }
  
  public ExecutionData applyRuleset(String projectName, String rulesetName, ExecutionData input) 
    throws RuleException, NoSuchProjectException, NoSuchRuleException, RemoteException
  {
    System.out.println("Inside apply ruleset");
    // If the factory throws, the field stays null, so the next call tries to build the engine
    // again.
    if (fReteEngine == null) {
      try {
        ReteEngineFactory fact = new ReteEngineFactory();
        fact.setPersistenceHandler(new FileRulePersistenceHandler(fProjectsDir));
        fReteEngine = (ReteEngine) fact.getRuleEngine();
      }
      catch (RuleFactoryException rfe) {
        // Both checked failures from building the engine are wrapped in RuleException, keeping the
        // cause.
        rfe.printStackTrace();
        throw new RuleException("Could not create RuleEngineMediator", rfe);
      }catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
        throw new RuleException("Could not create RuleEngineMediator", fnfe);
      }
      System.out.println("Done apply ruleset");
    }
    // The engine's own exceptions reach the caller unchanged.
    return fReteEngine.applyRuleset(projectName, rulesetName, input);
  }
  
  
}
