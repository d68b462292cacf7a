package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A Visitor/Operation to search a {@link Reference}'s uses in a collection of
 * {@link ActionRule}s, {@link DecisionTable}s, {@link Flow}s,
 * {@link Task}s, {@link Decision}s, and {@link Variable}s
 *
 */
public class SearchForAlias extends AbstractRecursiveOperation {
    /**
     * Every result list keeps each element at most once; matches go into the list of whichever
     * context is non-null, chosen in the order rule, table, flow, task, decision.
     */
    private List rules;
    private List decisionTableList;
    private List flowList;
    private List taskList;
    private List decisionList;
    private List variables;

    private ActionRule currentRule;
    private DecisionTable currentDT;
    private Flow currentFlow;
    private Task currentTask;
    private Decision currentDecision;
    private Variable currentVariable;

    private Alias alias;
    /**
     * True from a variable visit until another context visit; while true, matching references are
     * credited to the variable, not to the enclosing element.
     */
    private boolean searchingInVariable;
    /** Tells whether the search should consider Alias expansion. */
    private boolean isReplaceable;

    /**
     * Create a SearchForAlias object for the given {@link Alias}.
     * @param alias the alias to look for
     */
    public SearchForAlias(Alias alias) {
        this(alias, true);
    }

    /**
     * Create a SearchForAlias object for the given {@link Alias}, possibly
     * considering Alias expansion.  If expansion is on, then a search for an alias
     * "foo" will find any non-decomposed references or variableReferences to "foo",
     * but not for references to members of an alias "foo" which has been decomposed.
     * If expansion is off, then a search for an alias "foo" will find references
     * and variableReferences to foo or foo.member, including references and
     * variable references to "foo" and checks to member variables of "foo".
     *
     * @param alias the Alias to look for
     * @param isReplaceable boolean flag which indicates whether the search
     *    should ignore the given alias if it has been decomposed.
     */

    public SearchForAlias(Alias alias, boolean isReplaceable) {
        this.rules = new ArrayList();
        this.decisionTableList = new ArrayList();
        this.flowList = new ArrayList();
        this.taskList = new ArrayList();
        this.decisionList = new ArrayList();
        this.variables = new ArrayList();
        this.alias = alias;
        this.isReplaceable = isReplaceable;
    }

    /**
     * Returns the {@link DecisionTable}s found to contain the searched for
     * {@link Reference}.
     *
     * @return Returns the found decision tables.
     */
    public List getDecisionTables() {
        return this.decisionTableList;
    }

    /**
     * Returns the {@link Decision}s found to contain the searched for
     * reference.
     *
     * @return Returns the found decision blocks.
     */
    public List getDecisions() {
        return this.decisionList;
    }

    /**
     * Returns the {@link Flow}s found to contain the searched for
     * {@link Reference}.
     *
     * @return Returns the found flows.
     */
    public List getFlows() {
        return this.flowList;
    }

    /**
     * Returns the {@link ActionRule}s found to contain the searched for
     * {@link Reference}.
     *
     * @return Returns the found rules.
     */
    public List getRules() {
        return this.rules;
    }

    /**
     * Returns the {@link Task}s found to contain the searched for
     * {@link Reference}.
     *
     * @return Returns the found tasks.
     */
    public List getTasks() {
        return this.taskList;
    }

    /**
     * Returns the {@link Variable}s found to contain the searched for
     * {@link Reference}.
     *
     * @return Returns the found variables.
     */
    public List getVariables() {
        return this.variables;
    }

    /**
     * Adds the <code>currentRule</code> to the list of found rules
     * if the Action refers to the Alias we are looking for.
     * @param action The Action that might refer to the Alias we are looking for.
     */
    public void operateOnAction(Action action) {
        // need it to be non-null and equal to the alias's varName,
        // or else be the same reference.
        String actionVarName = action.getVarName();
        String aliasVarName = alias.getVarName();
        // True when both names are present or both are absent, so a null on only one side ends the
        // check early.
        boolean noneOfTheVarsAreNull = ((actionVarName != null) &&
                                        (aliasVarName != null)) ||
                                       ((actionVarName == null) &&
                                        (aliasVarName == null));

        if (! noneOfTheVarsAreNull) {
            return; // means at least one is null and other not null
        }

        boolean match = false;
        String memberName = alias.getMemberName();
        // An empty member name is treated the same as no member, so matching falls back to the
        // variable name alone.
        if ((memberName != null) && ! memberName.equals("")) {
            if (action.getPair().equals(alias.getPair())) {
                match = true;
            }
        } else {
            // When both variable names are null and no member is set, there is no match.
            if ((actionVarName != null) && actionVarName.equals(aliasVarName)) {
                match = true;
            }
        }

        // With expansion off, an action on the alias's variable or any of its members marks the
        // rule.
        if ((match) || ((! isReplaceable) && (actionVarName != null) &&
                        actionVarName.equals(aliasVarName))) {
            // Actions are credited only to rules; inside flows, tasks, decisions or tables they
            // are ignored.
            if (currentRule != null) {
                if (! rules.contains(currentRule)) {
                    rules.add(currentRule);
                }
            }
        }
    }

    /**
     * Sets the <code>currentRule</code> to be the <code>theRule</code>.
     * @param theRule the rule to set
     */
    public void operateOnActionRule(ActionRule theRule) {
        // Clearing the other contexts keeps a later reference from being credited to an element
        // visited before this rule.
        this.currentFlow = null;
        this.currentTask = null;
        this.currentDecision = null;
        this.currentDT = null;

        this.currentRule = theRule;
        // currentVariable is kept, but it is no longer used until another variable is visited.
        this.searchingInVariable = false;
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
        this.searchingInVariable = false;
         this.currentDecision = decision;
    }


    /**
     * Sets the currentDT to be the <code>DecisionTable</code>.
     * @param d the decision table to set
     */
    public void operateOnDecisionTable(DecisionTable d) {
        this.currentFlow = null;
        this.currentTask = null;
        this.currentDecision = null;

        this.currentRule = null;
        this.currentDT = d;
        this.searchingInVariable = false;
    }

    /**
     * Sets the currentFlow to be the given <code>flow</code>.
     * @param theFlow the Flow to set
     */
    public void operateOnFlow(Flow theFlow) {
        this.currentRule = null;
        this.currentTask = null;
        this.currentDecision = null;
        this.currentDT = null;

        this.searchingInVariable = false;
        this.currentFlow = theFlow;
    }

    /**
     * Adds the <code>currentRule</code> or variables to the list
     * of found rules if the rule we are looking for is referenced by the given
     * variable or actionRule.
     * @param ref The <code>Reference</code> that might refer to the
     * {@link Alias} we are looking for.
     */
    public void operateOnReference(Reference ref) {
        if (ref.getPair().equals(alias.getPair())) {
            if (! searchingInVariable) {
                if (currentRule != null) {
                    if (! rules.contains(currentRule)) {
                        rules.add(currentRule);
                    }
                } else if (currentDT != null) {
                    if (! decisionTableList.contains(currentDT)) {
                        decisionTableList.add(currentDT);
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
                }
            } else if ((searchingInVariable) && (!variables.contains(currentVariable))) {
                variables.add(currentVariable);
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
          this.searchingInVariable = false;
         this.currentTask = task;
    }

    /**
     * Sets the <code>currentVariable</code> and marks the search as being
     * inside a variable.
     * @param v the variable to set
     */
    public void operateOnVariable(Variable v) {
        // currentRule is left in place here, so once the variable's visit ends the next reference
        // outside a variable may still be credited to this rule.
        this.currentFlow = null;
        this.currentTask = null;
        this.currentDecision = null;
        this.currentDT = null;

        this.currentVariable = v;
        this.searchingInVariable = true;
    }

    /**
     * Adds the <code>currentRule</code>, variable, or
     * variable member to the list of found rules etc. if the Reference refers
     * to the Alias we are looking for.
     * @param varRef The Reference that might refer to the Alias we are looking for.
     */
    public void operateOnVariableReference(VariableReference varRef) {

        // both var names need to be non-null
        String varRefVarName = varRef.getVarName();
        String aliasVarName = alias.getVarName();
        // Unlike actions, a variable reference is dropped when either name is null, even when both
        // are.
        boolean noneOfTheVarsAreNull = (varRefVarName != null) &&
                                       (aliasVarName != null);
        if (! noneOfTheVarsAreNull) {
            return; // means at least one is null
        }

        boolean match = false;
        String memberName = alias.getMemberName();
        if ((memberName != null) && ! memberName.equals("")) {
            if (varRef.getPair().equals(alias.getPair())) {
                match = true;
            }
        } else {
            if (varRefVarName.equals(aliasVarName)) {
                match = true;
            }
        }

        // With expansion off, a variable reference to the alias's variable or any of its members
        // is treated as a match.
        if ((match) || ((! isReplaceable) && varRefVarName.equals(aliasVarName))) {
            if (! searchingInVariable) {
                if (currentRule != null) {
                    if (!rules.contains(currentRule)) {
                        rules.add(currentRule);
                    }
                } else if (currentDT != null) {
                    if (!decisionTableList.contains(currentDT)) {
                        decisionTableList.add(currentDT);
                    }
                } else if (currentFlow != null) {
                    if (!flowList.contains(currentFlow)) {
                        flowList.add(currentFlow);
                    }
                } else if (currentTask != null) {
                    if (!taskList.contains(currentTask)) {
                        taskList.add(currentTask);
                    }
                } else if (currentDecision != null) {
                    if (!decisionList.contains(currentDecision)) {
                        decisionList.add(currentDecision);
                    }
                }
            } else if ((searchingInVariable) &&
                (!variables.contains(currentVariable))) {
                variables.add(currentVariable);
            }
        }
    }

    /**
     * Adds the <code>currentRule</code> to the list
     * of found rules if the Alias we are looking for is referenced by the given
     * actionRule.
     * @param xAct The <code>XmlAction</code> that might refer to the
     * {@link Alias} we are looking for.
     */
    public void operateOnXmlAction(XmlAction xAct) {
        // only rules are collected here
        if (xAct.getPair().equals(alias.getPair())) {
            // it is the alias we are looking for
            // see if already found it in this rule
            if (currentRule != null) {
                if (! rules.contains(currentRule)) {
                    rules.add(currentRule);
                }
            }
        }
    }

    /**
     * Adds the <code>currentRule</code>, variable, or variable member to the
     * list of found rules, DTs, flows, tasks, decisions, or variables if the
     * XmlReference refers to the Alias we are looking for.
     * @param xmlRef The XmlReference that might refer to the Alias we are looking for.
     */
    public void operateOnXmlReference(XmlReference xmlRef) {
        // only want to operate on this if the alias is an XML alias
        if (!alias.isXmlAlias()) {
            return; // this is a non-XML alias
        }

        if (xmlRef.getPair().equals(alias.getPair())) {
            if (! searchingInVariable) {
                if (currentRule != null) {
                    if (! rules.contains(currentRule)) {
                        rules.add(currentRule);
                    }
                } else if (currentDT != null) {
                    if (! decisionTableList.contains(currentDT)) {
                        decisionTableList.add(currentDT);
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
                }
            } else if ((searchingInVariable) &&
                    (!variables.contains(currentVariable))) {
                variables.add(currentVariable);
            }
        }
    }
}
