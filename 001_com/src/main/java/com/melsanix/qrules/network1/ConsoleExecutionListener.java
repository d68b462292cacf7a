/*
 * Prints a line to standard output just before each flow, ruleset, rule, task, step, decision,
 * action or if-block runs. Each line names the element by getName, by toString, or by step number
 * for steps. Every afterExecute handler does nothing, and every beforeExecute handler prints
 * nothing when passed null. Plain, reference and XML actions all share the "Executing
 * rule-action:" label, so the output alone cannot tell them apart.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.IfThenBlockFA;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.XmlAction;

import java.io.PrintStream;

public class ConsoleExecutionListener extends FlowExecutionAdapter implements IFlowExecutionListener {

    /**
     * Needs no setup beyond the superclass, because the out field initializer has already run by
     * the time this body executes.
     */
    public ConsoleExecutionListener() {
        super();
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.Action)
     */
    public void afterExecute(Action action) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.ActionRule)
     */
    public void afterExecute(ActionRule actionRule) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.Flow)
     */
    public void afterExecute(Flow flow) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.FlowAction)
     */
    public void afterExecute(FlowAction flowAction) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.Ruleset)
     */
    public void afterExecute(Ruleset ruleset) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.Task)
     */
    public void afterExecute(Task task) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.TaskAction)
     */
    public void afterExecute(TaskAction taskAction) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.Action)
     */
    public void beforeExecute(Action action) {
        if (action != null) {
            // The action is shown through its toString text, not a name.
            out.println("Executing rule-action: " + action.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.ActionRule)
     */
    public void beforeExecute(ActionRule actionRule) {
         if(actionRule != null) {
             // For example, a rule named "CheckAge" prints "Executing rule: CheckAge".
             out.println("Executing rule: " + actionRule.getName());
         }
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.Flow)
     */
    public void beforeExecute(Flow flow) {
        if(flow != null) {
            // Flows, rulesets, tasks and decisions are identified by getName.
            out.println("Executing flow: " + flow.getName());
        }
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.FlowAction)
     */
    public void beforeExecute(FlowAction flowAction) {
        if(flowAction != null) {
            // Flow actions have no name here, so toString is used.
            out.println("Executing flow-action: " + flowAction.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.Ruleset)
     */
    public void beforeExecute(Ruleset ruleset) {
         if(ruleset != null) {
             out.println("Executing ruleset: " + ruleset.getName());
         }
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.Task)
     */
    public void beforeExecute(Task task) {
        if(task != null) {
            out.println("Executing task: " + task.getName());
        }
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.TaskAction)
     */
    public void beforeExecute(TaskAction taskAction) {
        if(taskAction != null) {
            // String concatenation calls toString on the task action implicitly, which gives the
            // same result as the explicit calls in the other handlers.
            out.println("Executing task-action: " + taskAction);
        }
    }

    /**
     * All output goes through this stream, which is set to System.out for every instance. Sending
     * the trace elsewhere means changing this one field.
     */
    private PrintStream out = System.out;

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.Decision)
     */
    public void afterExecute(Decision decision) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.Decision)
     */
    public void beforeExecute(Decision decision) {
        if(decision != null) {
            // Printed before the decision is evaluated, so the line appears even if the decision's
            // outcome later selects nothing.
            out.println("Executing decision: " + decision.getName());
        }

    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.Step)
     */
    public void afterExecute(Step step) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.Step)
     */
    public void beforeExecute(Step step) {
        if(step != null) {
            // Steps are identified by their step number, not a name; step 3, for example, prints
            // "Executing step: 3".
            out.println("Executing step: " + step.getStepNumber());
        }

    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.IfThenBlockTA)
     */
    public void afterExecute(IfThenBlockTA ifThenBlock) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.IfThenBlockTA)
     */
    public void beforeExecute(IfThenBlockTA ifThenBlock) {
        if(ifThenBlock != null) {
            // Task-action if-blocks are labeled "ifBlock", while flow-action if-blocks below are
            // labeled "if-block". Anything that parses this output must accept both spellings.
            out.println("Executing ifBlock: " + ifThenBlock.toString());
        }

    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.IfThenBlockFA)
     */
    public void afterExecute(IfThenBlockFA ifThenBlock) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.IfThenBlockFA)
     */
    public void beforeExecute(IfThenBlockFA ifThenBlock) {
        if(ifThenBlock != null) {
            out.println("Executing if-block: " + ifThenBlock.toString());
        }

    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.RefAction)
     */
    public void afterExecute(RefAction refAction) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.RefAction)
     */
    public void beforeExecute(RefAction refAction) {
        if(refAction != null) {
            // Reference actions share the rule-action label used for Action and XmlAction.
            out.println("Executing rule-action: " + refAction.toString());
        }

    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#afterExecute(com.melsanix.qrules.rom.XmlAction)
     */
    public void afterExecute(XmlAction action) {
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.network1.IFlowExecutionListener#beforeExecute(com.melsanix.qrules.rom.XmlAction)
     */
    public void beforeExecute(XmlAction action) {
        if(action != null) {
            // XML actions are printed with the same rule-action label as the other action kinds.
            out.println("Executing rule-action: " + action.toString());
        }

    }
}
