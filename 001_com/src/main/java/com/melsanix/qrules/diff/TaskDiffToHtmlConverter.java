/*
 * Renders one side of a TaskDiff as an HTML table, using the output helpers, writer, locale and
 * highlight colour inherited from RulesetDiffToHtmlConverter. The position given to the
 * constructor fixes which task's content is shown, while TaskDiff decides the highlighting by
 * comparing both tasks. print writes a header, then rows for the comment, the local variables and
 * the task actions, then the footer. Each row is drawn with colorCode when the diff reports that
 * it changed.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.rom.ApplyRuleTaskAction;
import com.melsanix.qrules.rom.ApplyRulesetTaskAction;
import com.melsanix.qrules.rom.AssertTaskAction;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.ConditionalTaskAction;
import com.melsanix.qrules.rom.EvaluateTableTaskAction;
import com.melsanix.qrules.rom.ExecuteTaskAction;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.LoopBreakTaskAction;
import com.melsanix.qrules.rom.LoopContinueTaskAction;
import com.melsanix.qrules.rom.RetractTaskAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.WhileTaskAction;

import java.io.PrintWriter;
import java.util.List;

/**
 * Converts a Task diff object to an html document.
 *
 */
public class TaskDiffToHtmlConverter extends RulesetDiffToHtmlConverter
{
	/**
	 * Task at taskPos, fetched once in the constructor; when it is null, print writes nothing.
	 */
	private Task task;
	private TaskDiff taskDiff;
	private Ruleset ruleset;
	private int taskPos=0;
	
	public TaskDiffToHtmlConverter(TaskDiff tdiff, int taskPosition)
	{
		this.taskDiff=tdiff;
		this.taskPos=taskPosition;
		task=taskDiff.getTask(taskPosition);
		
	} 
	public TaskDiffToHtmlConverter(Ruleset ruleset, TaskDiff taskDiff, int taskPosition)
	{
		this(taskDiff, taskPosition);
		this.ruleset = ruleset;
	}
	
	public void print(PrintWriter output, String localeCode) 
	{
		// The inherited helpers write to out, so the writer and locale must be set before any row
		// is printed.
		this.out = output;
		this.localeCode = localeCode;
		if(task != null)
		{
			printHeader ();
			
			startTable();
			
			printComments();
			
			printLocalVar();
			
			printTaskAction();
			
			endTable();
			
			printFooter();
		}		
	}
	
	protected void printComments() 
	{
        boolean  iscolored=false;
        // The text shown is this side's comment, but the colouring depends on whether the two
        // sides' comments differ.
        String comments= taskDiff.valueOfProperty("Comments", taskPos);            
        if (taskDiff.isModified("Comments")) iscolored=true; 
  
        if (iscolored) printColoredTableRow(bold("Comments"), comments, colorCode, "left");
		else printTableRow(bold("Comments"), comments, "left");
	}
	
	protected void printLocalVar() 
	{
		String[] row=new String[3];
		List lvList = task.getLocalVariables();	
            boolean iscolored=false;
		
		if (lvList != null) 
		{
			if (lvList.size() > 0) 
			{
				// This heading row is printed only when there is at least one variable.
				printTableRow(bold("Local Variable"), blank, "left");

				for (int i=0; i < lvList.size(); i++)
				{
					// Each row shows the name, the type and the short form of the initial-value
					// expression; the row array is reused, which works because each row is printed
					// before the next one overwrites it.
					LocalVariable localVar = (LocalVariable)lvList.get(i);
					row[0]=localVar.getName().getValue();
					row[1]=localVar.getType();
					row[2]=localVar.getInitialValueExpression().toShortString();            
                            iscolored=false;
					// Highlighting goes by index, so a variable is coloured when the other task
					// holds a different variable at the same position or has fewer variables.
					if (taskDiff.isLocalVarModified(i)) iscolored=true;
                          
					if (iscolored) printColoredTableRow(row, colorCode, "left");
					else printTableRow(row, "left");
				}
			}
		}
	}
	
	// Iterate through the list of task actions to display the descriptions of the task actions one by one
	protected void printTaskAction() 
	{
		boolean iscolored=false;
		String row[]=new String[2];
		List taList = task.getTaskActions();
		if (taList != null) 
		{
			if (taList.size() > 0) 
			{
				printTableRow(bold("Task Action"), blank, "left");
				for (int i=0; i < taList.size(); i++)
				{  
					// The first column stays blank so actions sit indented under their heading;
					// the second column holds the action's text.
					row[0]=blank;
					TaskAction taskAction = (TaskAction)taList.get(i);
					int type = taskAction.getTaskActionType();
					// The type code picks the cast, and each branch takes that action's toString
					// text as the row text.
					switch (type)
					{
						case TaskAction.APPLY_RULE_TA:
							row[1]=((ApplyRuleTaskAction)taskAction).toString();
							break;
						case TaskAction.APPLY_RULESET_TA:
							row[1]=((ApplyRulesetTaskAction)taskAction).toString();
							break;
						case TaskAction.EXECUTE_TA:
							row[1]=((ExecuteTaskAction)taskAction).toString();      
							break;
						case TaskAction.ASSIGN_TA: 
							row[1]=((AssignTaskAction)taskAction).toString();
							break;
						case TaskAction.ASSERT_TA:
							row[1]=((AssertTaskAction)taskAction).toString();
							break;
						case TaskAction.RETRACT_TA:
							row[1]=((RetractTaskAction)taskAction).toString();
							break;
						case TaskAction.CONDITIONAL_TA:
							row[1]=((ConditionalTaskAction)taskAction).toString();
							break;
						case TaskAction.FOREACH_TA:
							row[1]=((ForEachTaskAction)taskAction).toString();
							break;
						case TaskAction.WHILE_TA:
							row[1]=((WhileTaskAction)taskAction).toString();
							break;
						case TaskAction.EVALUATE_TABLE_TA:
							row[1]=((EvaluateTableTaskAction)taskAction).toString();
							break;
						case TaskAction.LOOP_BREAK_TA:
							row[1]=((LoopBreakTaskAction) taskAction).toString();
							break;
						case TaskAction.LOOP_CONTINUE_TA:
							row[1]=((LoopContinueTaskAction) taskAction).toString();
							break;
						default :
							new IllegalArgumentException("Illegal task action type " + type);
							break;
					}
                        iscolored=false;
					// As with variables, the action is compared by position against the other
					// task's action at index i, and an index past the end of the other list counts
					// as modified.
					if (taskDiff.isTaskActionModified(i)) iscolored=true;

					if (iscolored) printColoredTableRow(row, colorCode, "left");            
					else printTableRow(row, "left");
				}
			}
		}
	}
}
