package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects names of global rules and variables that a ruleset uses, and sets its usesGlobal flag;
 * all work runs in the constructor.
 */
public class UsesGlobalRecursiveOperation extends AbstractRecursiveOperation {
    
    private List usedGlobalRules;
    private List usedGlobalVariables;
    private Ruleset ruleset;
    
    private Ruleset global;
    private Iterator rulesIterator;
    private Iterator variablesIterator;
    
    
    public UsesGlobalRecursiveOperation(Ruleset rulesetToBeChecked, Ruleset globalRuleset) {
        usedGlobalRules = new ArrayList();
        usedGlobalVariables = new ArrayList();
        
        ruleset = rulesetToBeChecked;
        global = globalRuleset;
        
        // These iterators are kept in fields but never read by this class.
        variablesIterator = global.getVariables();
        rulesIterator = global.getActionRules();
        
        // reset the usesGlobal flag in the ruleset
        ruleset.setUsesGlobal(false);
        
        // Runs the whole check, so the lists are complete once the constructor returns.
        startChecking();
    }
    
    /**
     * returns the names of the action rules which are used by the checked ruleset
     * and found in the global ruleset
     */
    public List getUsedGlobalRules() {
        return usedGlobalRules;
    }
    
    /** 
     * returns the names of the variables which are used by the checked ruleset 
     * and found in the global ruleset
     */
    public List getUsedGlobalVariables() {
        return usedGlobalVariables;
    }
    
    public boolean isRuleInGlobalRuleset(String rulename) {
        ActionRule rule = global.getActionRule(rulename);
        
        if (rule != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isVariableInGlobalRuleset(String varname) {
        Variable var = (Variable) global.getVariable(varname);
        
        if (var != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public void operateOnAction(Action action) {
        String varName = action.getVarName();
        
        // check if the variable is in global
        if (isVariableInGlobalRuleset(varName)) {
            // since usesglobalgvariables is a list we have to check if there is
            // an entry for this variable.
            if (!usedGlobalVariables.contains(varName)) {
                usedGlobalVariables.add(varName);
            }
        }
    }
    
    public void operateOnPrecondition(Precondition precondition) {
        String ruleName = precondition.getRuleName();
        
        // check if the rule is in global
        if (isRuleInGlobalRuleset(ruleName)) {
            // keep each rule name only once
            if (!usedGlobalRules.contains(ruleName)) {
                usedGlobalRules.add(ruleName);
            }
        }
    }
    
    public void operateOnVariableReference(VariableReference variableReference) {
        String varName = variableReference.getVarName();
        
        // check if the variable is in global
        if (isVariableInGlobalRuleset(varName)) {
            // since usesglobalgvariables is a list we have to check if there is
            // an entry for this variable.
            if (!usedGlobalVariables.contains(varName)) {
                usedGlobalVariables.add(varName);
            }
        }
    }
    
    
    /**
     * Walks all action rules, then all variables; both lists are filled by the operate callbacks
     * during these walks.
     */
    private void startChecking() {
        
        Iterator it = ruleset.getActionRules();
        
        // loop through action rules
        while (it.hasNext()) {
            ActionRule ar = (ActionRule) it.next();
            
            ar.doRecursive( this);
        }
        
        // get all variables
        it = ruleset.getVariables();
        
        // loop through variables
        while (it.hasNext()) {
            Variable var = (Variable) it.next();
            
            var.doRecursive( this);
            
        }
        
        // The flag is set only if at least one global rule or variable was found.
        if ((usedGlobalRules.size() > 0) || (usedGlobalVariables.size() > 0)) {
            ruleset.setUsesGlobal(true);
        }
    }
}
