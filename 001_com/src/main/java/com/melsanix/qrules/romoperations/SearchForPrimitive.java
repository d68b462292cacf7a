package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Rule;
import com.melsanix.qrules.rom.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A Visitor/Operation to search for a string in
 * {@link ActionRule}s, {@link DecisionTable}s, {@link Flow}s,
 * {@link Task}s, {@link Decision}s.
 *
 */
public class SearchForPrimitive extends AbstractRecursiveOperation {
    private List rules;
    private List decisionTableList;
    private List flowList;
    private List taskList;
    private List decisionList;

    private Rule currentRule;
    private DecisionTable currentDT;
    private Flow currentFlow;
    private Task currentTask;
    private Decision currentDecision;

    /**
     * When false, both the value and the search string are lowercased in the default locale before
     * comparing.
     */
    private boolean caseSensitive;
    /** The string to search for. */
    private String primitiveString;

    /**
     * Create a SearchForPrimitive object for the given string.
     * @param string the string to look for
     */
    public SearchForPrimitive(String string) {
        this(string, true);
    }

    /**
     * Create a SearchForPrimitive object for the given string.
     */

    public SearchForPrimitive(String string, boolean caseSensitive) {
        this.rules = new ArrayList();
        this.decisionTableList = new ArrayList();
        this.flowList = new ArrayList();
        this.taskList = new ArrayList();
        this.decisionList = new ArrayList();
        primitiveString = string;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Returns the {@link DecisionTable}s found to contain the primitive
     * string.
     *
     * @return Returns the found decision tables.
     */
    public List getDecisionTables() {
        return this.decisionTableList;
    }

    /**
     * Returns the {@link Decision}s found to contain the string
     *
     * @return Returns the found decision blocks.
     */
    public List getDecisions() {
        return this.decisionList;
    }

    /**
     * Returns the {@link Flow}s found to contain the string
     *
     * @return Returns the found flows.
     */
    public List getFlows() {
        return this.flowList;
    }

    /**
     * Returns the {@link ActionRule}s found to contain the string.
     *
     * @return Returns the found rules.
     */
    public List getRules() {
        return this.rules;
    }

    /**
     * Returns the {@link Task}s found to contain the string.
     *
     * @return Returns the found tasks.
     */
    public List getTasks() {
        return this.taskList;
    }

   /**
     * Sets the <code>currentRule</code> to be the <code>theRule</code>.
     * @param theRule the rule to set
     */
    public void operateOnActionRule(ActionRule theRule) {
        this.currentTask = null;
        this.currentFlow = null;
        this.currentDecision = null;
        this.currentDT = null;

        this.currentRule = theRule;
    }

    /**
     * Sets the editor variable to the current decision.
     * @param decision this add this decision to the editor variable.
     */
     public void operateOnDecision(Decision decision) {
        this.currentRule = null;
        this.currentFlow = null;
        this.currentTask = null;
        this.currentDT = null;
         this.currentDecision = decision;
    }


    /**
     * Sets the currentDT to be the <code>DecisionTable</code>.
     * @param d the decision table to set
     */
    public void operateOnDecisionTable(DecisionTable d) {
        this.currentTask = null;
        this.currentFlow = null;
        this.currentDecision = null;
        this.currentRule = null;

        this.currentDT = d;
    }

    /**
     * Sets the currentFlow to be the given <code>flow</code>.
     * @param theFlow the Flow to set
     */
    public void operateOnFlow(Flow theFlow) {
        // currentDT is not cleared on a flow visit, but currentFlow still takes precedence over it
        // when crediting a match.
        this.currentRule = null;
        this.currentTask = null;
        this.currentDecision = null;

        this.currentFlow = theFlow;
    }

    /**
     * If the string is part of the primitive's value, add currentRule, Flow,
     * Task, Decision, or DT to the list.
     */
    public void operateOnPrimitive(Primitive prim) {

        int index = -1;
        if (caseSensitive) {
            // An empty search string matches every primitive, since indexOf of "" returns 0; a
            // null value or search string throws.
            index = prim.getValue().indexOf(primitiveString);
        } else {
            // Lowercasing can change string lengths for some characters, but only the presence of
            // a match is used, not its index.
            index = prim.getValue().toLowerCase().
                     indexOf(primitiveString.toLowerCase());
        }

        if (index != -1) {
            // The order of checks differs from the alias search: flow, task and decision come
            // before the decision table here.
            if (currentRule != null) {
                if (! rules.contains(currentRule)) {
                    rules.add(currentRule);
                }
            } else if (currentFlow != null) {
                if (! flowList.contains(currentFlow)) {
                    flowList.add(currentFlow);
                }
            } else if (currentTask != null) {
                if (! taskList.contains(currentTask)) {
                    taskList.add(currentTask);
                }
            } else if (currentDecision != null) {
                if (! decisionList.contains(currentDecision)) {
                    decisionList.add(currentDecision);
                }
            } else if (currentDT != null) {
                if (! decisionTableList.contains(currentDT)) {
                    decisionTableList.add(currentDT);
                }
            }
        }
    }

    /**
     * Sets the editor variable to be the currentTask.
     * @param task this add this task to the editor variable .
     */
     public void operateOnTask(Task task) {
         this.currentRule = null;
         this.currentFlow = null;
         this.currentDecision = null;
          this.currentDT = null;
         this.currentTask = task;
    }
}
