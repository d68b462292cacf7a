/*
 * Writes one side of a FlowDiff as an HTML table, using the table and row helpers inherited from
 * RulesetDiffToHtmlConverter. The side is fixed at construction by a position of 0 or 1. print
 * drives a fixed sequence: header, table start, comments row, step rows, table end, footer. Rows
 * whose content differs from the other side are written through the coloured row variants.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.rom.AbortFlowAction;
import com.melsanix.qrules.rom.ConditionalFlowAction;
import com.melsanix.qrules.rom.EndFlowAction;
import com.melsanix.qrules.rom.ExecuteFlowFlowAction;
import com.melsanix.qrules.rom.ExecuteTaskFlowAction;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.GotoFlowAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.StartFlowAction;
import com.melsanix.qrules.rom.Step;

import java.io.PrintWriter;
import java.util.List;

public class FlowDiffToHtmlConverter extends RulesetDiffToHtmlConverter
{
  private Ruleset ruleset;
  private Flow flow;
  private FlowDiff flowDiff;
  private int flowPos = 0;
  
  /**
   * The position goes straight to FlowDiff.getFlow, which indexes a two-slot array, so a value
   * other than 0 or 1 throws ArrayIndexOutOfBoundsException here.
   */
  public FlowDiffToHtmlConverter(FlowDiff fDiff, int flowPosition)
  {
    flowDiff = fDiff;
    flowPos = flowPosition;
    flow = flowDiff.getFlow(flowPosition);
  } 

  public FlowDiffToHtmlConverter(Ruleset ruleSet, FlowDiff fDiff, int flowPosition)
  {
    this(fDiff, flowPosition);
    ruleset = ruleSet;
  }

  protected void printComments()
  {
    // The text shown comes from this converter's side only, while the colour decision compares
    // both sides.
    String comments = flowDiff.valueOfProperty("Comments", flowPos);
    if (flowDiff.isModified("Comments")) 
    {
      printColoredTableRow(bold("Comments"), comments, colorCode, "left");
    } 
    else 
    {
      printTableRow(bold("Comments"), comments, "left");
    }  
  }
    
  protected void printSteps()
  {
    // One row buffer is reused for every flow action; row[0] stays blank so action text sits in
    // the second column under the single Step heading.
    String[] row = new String[2];
    List stepList = flow.getSteps();
    if(stepList != null && stepList.size() > 0)
    {	
      printTableRow(bold("Step"), blank, "left");
      for(int i = 0; i < stepList.size(); i++)
      {
        Step step = (Step)stepList.get(i);
        row[0] = blank;
        List faList = step.getFlowActions();
        // Each flow action of a step gets its own row, and all rows of step i share the colour
        // chosen by isStepModified(i).
        for(int j = 0; j < faList.size(); j++)
        {
          FlowAction flowAction = (FlowAction)faList.get(j);
          int type = flowAction.getFlowActionType();
          // type codes: execute flow, execute task, condition, start, end, abort, goto
          switch(type)
          {
          // Each cast assumes the object's class matches its type code; a mismatch throws
          // ClassCastException.
          case FlowAction.EXECUTE_FLOW_FA:
            row[1] = ((ExecuteFlowFlowAction)flowAction).toString();
            break;
          case FlowAction.EXECUTE_TASK_FA:
            row[1] = ((ExecuteTaskFlowAction)flowAction).toString();
            break;
          case FlowAction.CONDITIONAL_FA:
            row[1] = ((ConditionalFlowAction)flowAction).toString();
            break;
          case FlowAction.START_FA:
            row[1] = ((StartFlowAction)flowAction).toString();
            break;
          case FlowAction.END_FA:
            row[1] = ((EndFlowAction)flowAction).toString();
            break;
          case FlowAction.ABORT_FA:
            row[1] = ((AbortFlowAction)flowAction).toString();
            break;
          case FlowAction.GOTO_FA:
            row[1] = ((GotoFlowAction)flowAction).toString();
            break;
          // A type code with no case here aborts the whole rendering.
          default:
            throw new IllegalArgumentException("No such flow action type " + type);
          }
          if(flowDiff.isStepModified(i)) 
          {
            printColoredTableRow(row, colorCode, "left");
          } 
          else 
          {   
            printTableRow(row, "left");
          } 
        }
      }
    }
  }	
 
  public void print(PrintWriter output, String localeCode)
  {
    // The writer and locale are stored before any printing helper runs; when the flow on this side
    // is null, nothing at all is written.
    out = output;
    this.localeCode = localeCode;  	
    if(flow != null)
    { 
      printHeader();
      startTable();
      printComments();
      printSteps();
      endTable();		
	  printFooter();
    }
  }
}
