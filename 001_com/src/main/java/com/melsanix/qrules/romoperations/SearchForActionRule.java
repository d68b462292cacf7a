package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.ApplyRuleTaskAction;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.Rule;
import com.melsanix.qrules.rom.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A Visitor/Operation to search a ActionRule's uses in a collection of
 * {@link ActionRule}s, fucntions, and Decision Tables
 *
 */
public class SearchForActionRule extends AbstractRecursiveOperation {
    private List rules;
    private List tasksList;
    private List decisionsList;
    private List variables;

    /**
     * Typed as Rule although only ActionRule instances are assigned by the visit methods shown.
     */
    private Rule currentRule;
    /**
     * Holds whichever Task or Decision was visited most recently, and is never cleared.
     */
    private Object currentObject;

    private ActionRule rule; // rule to be searched for

    /**
     * Creates a Visitor searching for uses of the given rule.
     * @param rule the rule to look for
     */
    public SearchForActionRule(Rule rule) {
        this.rules = new ArrayList();
        this.tasksList = new ArrayList();
        this.decisionsList = new ArrayList();
        this.variables = new ArrayList();
        // The constructor accepts any Rule but casts it, so a Rule that is not an ActionRule fails
        // here with ClassCastException.
        this.rule = (ActionRule)rule;
    }

    /**
     * Returns the {@link Decision}'s that refer to the rule.
     * @return Returns the found decisions.
     */
    public List getDecisions(){
        // The live internal list is returned, so callers that modify it change the search result.
        return this.decisionsList;
    }
    /**
     * Returns the {@link ActionRule}s found to contain the searched for
     * {@link Rule}.
     * @return Returns the found rules.
     */
    public List getRules() {
        return this.rules;
    }

    /**
     * Returns the {@link Task}'s that refer to the rule.
     * @return Returns the found tasks.
     */
    public List getTasks() {
        return this.tasksList;
    }

    /**
     * Returns the {@link Variable}'s that reference to the rule.
     * @return Returns the found variables.
     */
    public List getVariables() {
        return this.variables;
    }

    /**
     * Sets the <code>currentRule</code> to be the <code>theRule</code>.
     * @param theRule the rule to set
     */
    public void operateOnActionRule(ActionRule theRule) {
        this.currentRule = theRule;
    }

    /**
     * Verifies the if the current editor variable is an Task or a Decision,
     * then adds the editor to the appropriate list if the editor uses this rule.
     * @param action The Action that might refer to the Action we are looking for.
     */
    public void operateOnApplyRuleTaskAction(ApplyRuleTaskAction action) {
        // Each rule reference is compared by name only, so two different rules sharing a name both
        // match.
        List ruleEntities = action.getRuleReferences();
        String ruleName = null;
        EntityRef entityRef = null;
        for (int index= 0; index < ruleEntities.size(); index++){
            entityRef = (EntityRef)ruleEntities.get(index);
            // A null name on the searched rule throws here; a null name on a reference just fails
            // to match.
            if (this.rule.getName().equals(entityRef.getName())){
                // Several matching references inside one task or decision still record it only
                // once, because of the contains check.
                if( this.currentObject instanceof Task &&
                        !this.tasksList.contains(this.currentObject)) {
                    this.tasksList.add(this.currentObject);
                } else if (this.currentObject instanceof Decision &&
                        !this.decisionsList.contains(this.currentObject)){
                    this.decisionsList.add(this.currentObject);
                }
            }
        }
    }

    /**
     * Sets the editor variable to the current decision.
     * @param decision this add this decision to the editor variable.
     */
     public void operateOnDecision(Decision decision) {
         this.currentObject = decision;
    }

    /**
     * For a precondition rule, Adds the <code>currentRule</code> to the list
     * of found rules if the rule we are looking for is referenced by the current rule.
     * @param preCondRule The <code>Precondition</code> that might refer to the
     * {@link ActionRule} we are looking for.
     */
    public void operateOnPrecondition(Precondition preCondRule){

        String conditionRuleName = preCondRule.getRuleName();
        // A precondition with a null rule name throws NullPointerException here.
        if (conditionRuleName.equals(this.rule.getName())){
            // The current rule may be null if no ActionRule was visited before this precondition,
            // and null would then be added once.
            if(!this.rules.contains(this.currentRule)) {
                this.rules.add(this.currentRule);
            }
        }
    }
    /**
     * Sets the editor variable to be the currentTask.
     * @param task this add this task to the editor variable .
     */
     public void operateOnTask(Task task) {
         this.currentObject = task;
    }
}
