package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.EvaluateTableTaskAction;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A Visitor/Operation to search a {@link DecisionTable}'s uses in a collection of
 * {@link ActionRule}s.
 *
 */
public class SearchDecisionTableOperation extends AbstractRecursiveOperation {

    /**
     * Each result list holds an element at most once, because every add first checks contains;
     * insertion order is the order of first discovery.
     */
    private List actionRules;
    private List tasks;
    private List decisions;

    /**
     * The rule that held the last visited RefAction; it is replaced on each rule visit and never
     * cleared, so a RefAction reached before any rule would add null.
     */
    private ActionRule currentRule;
    /**
     * Holds whichever Task or Decision was visited most recently; a later rule visit does not
     * reset it.
     */
    private Object currentObject;

    private String searchTableId; // id of decision table to be searched for

    /**
     * Creates a Visitor for search decision table with id given by decisionTableId.
     * @param decisionTableId the id to look for in the in a {@link ActionRule}
     */
    public SearchDecisionTableOperation(String decisionTableId) {
        this.searchTableId = decisionTableId;
        this.actionRules = new ArrayList();
        this.tasks = new ArrayList();
        this.decisions = new ArrayList();
    }

    /**
     * Returns the {@link ActionRule}s found to contain the searched for
     * {@link DecisionTable}.
     * @return Returns the found rules.
     */
    public ActionRule[] getActionRules() {
        // Passing a zero-length array lets toArray allocate an array of the right runtime type, so
        // the cast succeeds; an empty search gives an empty array, not null.
        return (ActionRule[])actionRules.toArray(new ActionRule[0]);
    }

    /**
     * Returns the {@link Decision}s linked to a {@link EvaluateTableTaskAction}.
     *
     * @return an array of Decisions.
     */
    public Decision[] getDecisions(){
        return (Decision[])decisions.toArray(new Decision[0]);
    }

    /**
     * Returns the {@link Task}s linked to a {@link EvaluateTableTaskAction}.
     *
     * @return an array of tasks.
     */
    public Task[] getTasks() {
        return (Task[])tasks.toArray(new Task[0]);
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
         // A null GUID from the action never matches, and neither does a null
         // searchTableId.
         if(decisonTableGuid != null && decisonTableGuid.equals(searchTableId)){
             // The action counts for a Task or Decision only; with no enclosing Task or Decision
             // visited yet, nothing is recorded.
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
        int type = refAction.getType();
        // only references of type 0 are considered
        if (type == RefAction.RA_EVALUATE_DECISION_TABLE) {
            String dtRefId = refAction.getRefId();
            // if refId is the same as the decision table that we are looking for
            // and this rule is not already in our list
            if (this.searchTableId.equals(dtRefId) &&
                (!this.actionRules.contains(this.currentRule))) {
                // add this rule to the list of rules found
                this.actionRules.add(this.currentRule);
            }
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
