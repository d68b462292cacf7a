/*
 * Maps each TaskAction to the executor that runs it, switching on the action's type code and
 * downcasting the action to the subclass that code implies. The factory holds no state and cannot
 * be instantiated, so callers use the static create method; TaskRunner builds one executor per
 * task action through it. A type code without a case raises IllegalArgumentException rather than
 * returning null.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.ApplyRuleTaskAction;
import com.melsanix.qrules.rom.ApplyRulesetTaskAction;
import com.melsanix.qrules.rom.AssertTaskAction;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.ConditionalTaskAction;
import com.melsanix.qrules.rom.EvaluateTableTaskAction;
import com.melsanix.qrules.rom.ExecuteTaskAction;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.LoopBreakTaskAction;
import com.melsanix.qrules.rom.LoopContinueTaskAction;
import com.melsanix.qrules.rom.RetractTaskAction;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.WhileTaskAction;

/**
 * TaskAction Factory.
 * This factory returns a TaskActionExecutor for a TaskAction.
 */
public class TaskActionExecutorFactory
{
	/**
	 * Hidden default constructor.
	 */
	private TaskActionExecutorFactory()
	{
	}
	
	/**
	 * Builds a new executor on every call and hands it the same flow evaluation context. If an
	 * action reports a type code but is not the matching subclass, the cast in that case throws
	 * ClassCastException.
	 */
	public static TaskActionExecutor create(IFlowEvaluationContext context, TaskAction taskAction)
	{
		TaskActionExecutor retVal = null;
		
		switch (taskAction.getTaskActionType()) 
		{
		case TaskAction.APPLY_RULE_TA:
            retVal = new ApplyRuleTask(context, (ApplyRuleTaskAction)taskAction);
            break;
        case TaskAction.APPLY_RULESET_TA:
            retVal = new ApplyRulesetTaskExecutor(context, (ApplyRulesetTaskAction)taskAction);
            break;
        case TaskAction.EXECUTE_TA:
            retVal = new ExecuteTaskExecutor(context, (ExecuteTaskAction)taskAction);
            break;
    
        case TaskAction.ASSIGN_TA:
            retVal = new AssignTask(context, (AssignTaskAction)taskAction);
            break;
        case TaskAction.ASSERT_TA:
            retVal = new AssertExpressionTask(context, (AssertTaskAction)taskAction);
            break;
        case TaskAction.RETRACT_TA:
            retVal = new RetractTypeTask(context, (RetractTaskAction)taskAction);
            break;
        case TaskAction.CONDITIONAL_TA:
            retVal = new ConditionalTaskExecutor(context, (ConditionalTaskAction)taskAction);
            break;
        case TaskAction.FOREACH_TA:
            retVal = new ForEachTask(context, (ForEachTaskAction)taskAction);
            break;
        case TaskAction.WHILE_TA:
            retVal = new WhileTaskExecutor(context, (WhileTaskAction)taskAction);
            break;
        case TaskAction.EVALUATE_TABLE_TA:
            retVal = new DecisionTableTask(context, (EvaluateTableTaskAction)taskAction);
            break;
        case TaskAction.LOOP_BREAK_TA:
            retVal = new LoopBreakTask(context, (LoopBreakTaskAction)taskAction);
            break;
        case TaskAction.LOOP_CONTINUE_TA:
            retVal = new ContinueLoopTask(context, (LoopContinueTaskAction)taskAction);
            break;
            
        // Every case above either assigns retVal or falls through to here, so a new TaskAction
        // type needs its own case or create throws for it.
        default:
            throw new IllegalArgumentException("Unknown TaskAction type: " + taskAction.getTaskActionType());
        }
        
		return retVal;
	}
	
}
