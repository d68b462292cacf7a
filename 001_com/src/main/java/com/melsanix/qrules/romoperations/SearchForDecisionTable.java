package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.EvaluateTableTaskAction;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Rule;
import com.melsanix.qrules.rom.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A Visitor/Operation to search a {@link DecisionTable}'s uses in a collection of
 * {@link ActionRule}s.
 *
 */
public class SearchForDecisionTable extends AbstractRecursiveOperation {

    /**
     * This list is public, so it can be changed outside the visitor as well as through getRules.
     */
    public List rules;
    private List tasks;
    public List decisions;

    private Rule currentRule;
    private Object currentObject;

    private String refId; // id of decision table to be searched for
    /**
     * This flag is always set to true and is not read by any method shown.
     */
    private boolean isReplaceable;

    /**
     * Creates a Visitor for search decision table with id given by refId.
     * @param refId the id to look for in the in a {@link ActionRule}
     */
    public SearchForDecisionTable(String refId) {
        this.rules = new ArrayList();
        this.tasks = new ArrayList();
        this.decisions = new ArrayList();
        this.refId = refId;
        this.isReplaceable = true;
    }

    /**
     * Returns the {@link Decision}s linked to a {@link EvaluateTableTaskAction}.
     *
     * @return a List of Decisions.
     */
    public List getDecisions(){
        return this.decisions;
    }

    /**
     * Returns the {@link ActionRule}s found to contain the searched for
     * {@link DecisionTable}.
     * @return Returns a List of the found rules.
     */
    public List getRules() {
        return this.rules;
    }

    /**
     * Returns the {@link Task}s linked to a {@link EvaluateTableTaskAction}.
     *
     * @return a List of tasks.
     */
    public List getTasks() {
        return this.tasks;
    }

    /**
     * Sets the <code>currentRule</code> to be the <code>theRule</code>.
     * @param theRule the rule to set
     */
    public void operateOnActionRule(ActionRule theRule) {
        this.currentRule = theRule;
    }

    /**
     * Sets the <code>currentObect</code> to be the passed in <code>decision</code>.
     *
     * @param decision The decision that contains the
     *  {@link EvaluateTableTaskAction}
     */
    public void operateOnDecision(Decision decision) {
        this.currentObject = decision;
    }

    /**
     * Adds to list of <code>decisions</code> a decision if it contains a {@link EvaluateTableTaskAction}
     * referring to the decision table being searched for.
     * @param evaluateTableTaskAction
     */
     public void operateOnEvaluateTableTaskAction(EvaluateTableTaskAction evaluateTableTaskAction) {
         String decisonTableGuid = evaluateTableTaskAction.getDecisionTableGuid();
         // A null GUID from the action never matches.
         if(decisonTableGuid != null && decisonTableGuid.equals(this.refId)){
             // Only a Task or Decision context is credited; with neither visited yet, the match is
             // dropped.
             if(currentObject instanceof Task &&
                     !this.tasks.contains(this.currentObject)) {
                 this.tasks.add(this.currentObject);
             } else if(currentObject instanceof Decision &&
                     !this.decisions.contains(this.currentObject)) {
                 this.decisions.add(this.currentObject);
             }
         }
    }

    /**
     * Adds the <code>currentRule</code> to the list of found rules if the decision table
     * we are looking for is referenced by the rule.
     * @param refAction The <code>RefAction</code> that might refer to the
     * {@link DecisionTable} we are looking for.
     */
    public void operateOnRefAction(RefAction refAction) {
        // Every RefAction is compared regardless of its type, and a null refId from the action
        // throws on the equals call.
        String actionRefId = refAction.getRefId();
        // if refId is the same as the decision table that we are looking for
        // and this rule is not already in our list
        if (actionRefId.equals(this.refId) &&
                (!this.rules.contains(this.currentRule))) {
            // add this rule to the list of rules found
            this.rules.add(this.currentRule);
        }
    }

    /**
     * Sets the <code>currentObject</code> to be the passed in <code>task</code>.
     * @param task The task that may contain a {@link EvaluateTableTaskAction}
     */
     public void operateOnTask(Task task) {
         this.currentObject = task;
    }
}
