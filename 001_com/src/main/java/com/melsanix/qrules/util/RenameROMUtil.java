package com.melsanix.qrules.util;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.ExecuteTaskFlowAction;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.IfThenBlockFA;
import com.melsanix.qrules.rom.RecursiveOperation;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;

/**
 * This library contains methods to assist in the renaming of ROM elements.
 *
 */
public class RenameROMUtil
{
    /**
     * The renameDecision method looks for all references to oldDecisionName in the input ruleset and
     * changes them to newDecisionName.
     */
    public static void renameDecision(Ruleset ruleset, final String oldDecisionName, 
        final String newDecisionName)
    {
        if (ruleset == null)
        {
            throw new IllegalArgumentException("ruleset must not be null");
        }
        if (oldDecisionName == null)
        {
            throw new IllegalArgumentException("oldDecisionName must not be null");
        }
        if (newDecisionName == null)
        {
            throw new IllegalArgumentException("newDecisionName must not be null");
        }

        // Only decisions and if-then blocks are overridden; every other node type keeps the
        // inherited handling during doRecursive.
        RecursiveOperation op = new AbstractRecursiveOperation()
            {
                /**
                 * operateOnDecision is over ridden so if the decision's name matches oldDecisionName the name will be changed.
                 */
                public void operateOnDecision(Decision decision)
                {
                    I18NString oldI18N = decision.getName();
                    // Decisions without a name value are skipped rather than failing the whole
                    // traversal.
                    if (oldI18N == null || oldI18N.getValue() == null)
                    {
                        return;
                    }

                    if (oldI18N.getValue().equals(oldDecisionName))
                    {
                        // The replacement name carries null as its second argument whatever the
                        // old name held.
                        I18NString i18n = new I18NString(newDecisionName, null);
                        decision.setName(i18n);
                    }
                }                   
                public void operateOnIfThenBlockFA(IfThenBlockFA ifThenDec)
                {
                    // Calling equals on the non-null old name lets blocks with no decision name be
                    // passed over.
                    if (oldDecisionName.equals(ifThenDec.getDecisionName()))
                    {
                        ifThenDec.setDecisionName(newDecisionName);
                    }
                }
            };

        ruleset.doRecursive(op);
    }


    /**
     * The renameDefinition method looks for all references to oldName and changes them to 
     * newName. The renaming affect the Action.varName, AssignTaskAction.variableName, Variable.name
     * and VariableReference.varName.
     */
    public static void renameDefinition(Ruleset ruleset, final String oldName, 
        final String newName)
    {
        if (ruleset == null)
        {
            throw new IllegalArgumentException("ruleset must not be null");
        }
        if (oldName == null)
        {
            throw new IllegalArgumentException("oldName must not be null");
        }
        if (newName == null)
        {
            throw new IllegalArgumentException("newName must not be null");
        }

        RecursiveOperation op = new AbstractRecursiveOperation()
            {
                /**
                 * operateOnVariable is over ridden so if the variable's name matches oldName 
                 * the name will be changed.
                 */
                public void operateOnVariable(Variable variable)
                {
                    // Matching is exact and case-sensitive; every matching variable, action and
                    // reference is renamed in one traversal.
                    if (oldName.equals(variable.getName()))
                    {
                        variable.setName(newName);
                    }
                }

                /**
                 * operateOnAction is over ridden so if the Action's varName matches oldName 
                 * the varName will be changed.
                 */
                public void operateOnAction(Action action)
                {                    
                    if (oldName.equals(action.getVarName()))
                    {
                        action.setVarName(newName);
                    }
                }

                /**
                 * operateOnAssignTaskAction is over ridden so if the AssignTaskAction's variableName matches oldName 
                 * the variableName will be changed.
                 */
                public void operateOnAssignTaskAction(AssignTaskAction assignTask)
                {
                    if (oldName.equals(assignTask.getVariableName()))
                    {
                        assignTask.setVariableName(newName);
                    }
                }

                /**
                 * operateOnVariableReference is over ridden so if the VariableReference's varName matches oldName 
                 * the varName will be changed.
                 */
                public void operateOnVariableReference(VariableReference ref)
                {                    
                    if (oldName.equals(ref.getVarName()))
                    {
                        ref.setVarName(newName);
                    }
                }
            };

        ruleset.doRecursive(op);
    }


    /**
     * The renameTask method looks for all references to oldTaskName in the input ruleset and
     * changes them to newTaskName.
     */
    public static void renameTask(Ruleset ruleset, final String oldTaskName, 
        final String newTaskName)
    {
        if (ruleset == null)
        {
            throw new IllegalArgumentException("ruleset must not be null");
        }
        if (oldTaskName == null)
        {
            throw new IllegalArgumentException("oldTaskName must not be null");
        }
        if (newTaskName == null)
        {
            throw new IllegalArgumentException("newTaskName must not be null");
        }

        RecursiveOperation op = new AbstractRecursiveOperation()
            {
                /**
                 * operateOnTask is over ridden so if the task's name matches oldTaskName the name will be changed.
                 */
                public void operateOnTask(Task task)
                {
                    I18NString oldI18N = task.getName();
                    if (oldI18N == null || oldI18N.getValue() == null)
                    {
                        return;
                    }

                    if (oldI18N.getValue().equals(oldTaskName))
                    {
                        // As with decisions, the new task name is built with null as its second
                        // argument.
                        I18NString i18n = new I18NString(newTaskName, null);
                        task.setName(i18n);
                    }
                }                   
                public void operateOnExecuteTaskFlowAction(ExecuteTaskFlowAction executeTask)
                {                    
                    // Renames task-flow references along with the task so they keep pointing at
                    // the same task.
                    if (oldTaskName.equals(executeTask.getTaskName()))
                    {
                        executeTask.setTaskName(newTaskName);
                    }
                }
            };

        ruleset.doRecursive(op);
    }

}
