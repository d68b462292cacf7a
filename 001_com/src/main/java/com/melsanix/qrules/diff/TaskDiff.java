/*
 * Compares two tasks held in a two-slot array and reports how they differ. Each list query takes a
 * position, 0 or 1, which picks the task being examined and the task it is measured against; any
 * other position makes these queries return null. The added and deleted lists use List.contains,
 * and the modified list uses name and toString matching. The isXxxModified checks instead compare
 * elements index by index through their toString text, and isModified() chains these checks into
 * one answer for the whole pair.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskDiff 
{
	/**
	 * Slot 0 and slot 1 hold the two tasks; the positional checks report no change when either
	 * slot is null.
	 */
	private Task[] tasks = new Task[2];
	
	public TaskDiff (Task t1, Task t2)
	{
		tasks[0] = t1;
		tasks[1] = t2;
	}
	
	/**
	 * Returns the examined task's local variables that List.contains, and so the elements' equals,
	 * does not find in the other task, in the examined task's order; e.g. [a,b,c] against [a,c]
	 * gives [b].
	 */
	public List getAddedLocalVars (int taskPosition)
	{
		List addedLocalVars = new ArrayList();
		Task toCompare = null;
		Task compareAgainst = null;
		
		if (taskPosition == 0)
		{
			toCompare = tasks[0];
			compareAgainst = tasks[1];
		}
		else if (taskPosition == 1)
		{
			toCompare = tasks[1];
			compareAgainst = tasks[0];
		}
		else
			return null;
			
		List toCompareList = toCompare.getLocalVariables();
        List compareAgainstList = compareAgainst.getLocalVariables(); 
        Iterator it1 = toCompareList.iterator();
        
        while (it1.hasNext()) 
        {
            LocalVariable localVarToCompare = (LocalVariable)it1.next();
            if (!compareAgainstList.contains(localVarToCompare))
            	addedLocalVars.add(localVarToCompare);
        }
        return addedLocalVars;
	}
	
	/**
	 * Uses the same membership test as getAddedLocalVars, applied to task actions.
	 */
	public List getAddedTaskActions (int taskPosition)
	{
		List addedTaskActions = new ArrayList();
		Task toCompare = null;
		Task compareAgainst = null;
		
		if (taskPosition == 0)
		{
			toCompare = tasks[0];
			compareAgainst = tasks[1];
		}
		else if (taskPosition == 1)
		{
			toCompare = tasks[1];
			compareAgainst = tasks[0];
		}
		else
			return null;
			
		List toCompareList = toCompare.getTaskActions();
        List compareAgainstList = compareAgainst.getTaskActions(); 
        Iterator it1 = toCompareList.iterator();
        
        while (it1.hasNext()) 
        {
            TaskAction taToCompare = (TaskAction)it1.next();
            if (!compareAgainstList.contains(taToCompare))
            	addedTaskActions.add(taToCompare);
        }
        return addedTaskActions;
	}
	
	/**
	 * Mirrors getAddedLocalVars by walking the other task's variables and keeping those the
	 * examined task lacks, so getDeletedLocalVars(0) matches getAddedLocalVars(1) for the same
	 * pair.
	 */
	public List getDeletedLocalVars (int taskPosition)
	{
		List deletedLocalVars = new ArrayList();
		Task toCompare = null;
		Task compareAgainst = null;
		
		if (taskPosition == 0)
		{
			toCompare = tasks[0];
			compareAgainst = tasks[1];
		}
		else if (taskPosition == 1)
		{
			toCompare = tasks[1];
			compareAgainst = tasks[0];
		}
		else
			return null;
			
		List toCompareList = toCompare.getLocalVariables();
        List compareAgainstList = compareAgainst.getLocalVariables(); 
        Iterator it1 = compareAgainstList.iterator();
        
        while (it1.hasNext()) 
        {
            LocalVariable localVarToCompare = (LocalVariable)it1.next();
            if (!toCompareList.contains(localVarToCompare))
            	deletedLocalVars.add(localVarToCompare);
        }
        return deletedLocalVars;
	}
	
	/**
	 * Task-action counterpart of getDeletedLocalVars, listing the other task's actions that the
	 * examined task does not contain.
	 */
	public List getDeletedTaskActions (int taskPosition)
	{
		List deletedTaskActions = new ArrayList();
		Task toCompare = null;
		Task compareAgainst = null;
		
		if (taskPosition == 0)
		{
			toCompare = tasks[0];
			compareAgainst = tasks[1];
		}
		else if (taskPosition == 1)
		{
			toCompare = tasks[1];
			compareAgainst = tasks[0];
		}
		else
			return null;
			
		List toCompareList = toCompare.getTaskActions();
        List compareAgainstList = compareAgainst.getTaskActions(); 
        Iterator it1 = compareAgainstList.iterator();
        
        while (it1.hasNext()) 
        {
            TaskAction taToCompare = (TaskAction)it1.next();
            if (!toCompareList.contains(taToCompare))
            	deletedTaskActions.add(taToCompare);
        }
        return deletedTaskActions;
	}
	
	/**
	 * A variable counts as modified only when the other task has a variable with an equal name and
	 * none of that task's variables has exactly the same toString text; variables with no name
	 * match are left to the added and deleted lists.
	 */
	public List getModifiedLocalVars (int taskPosition)
	{
		List modifiedLocalVars = new ArrayList();
		Task toCompare = null;
		Task compareAgainst = null;
		
		if (taskPosition == 0)
		{
			toCompare = tasks[0];
			compareAgainst = tasks[1];
		}
		else if (taskPosition == 1)
		{
			toCompare = tasks[1];
			compareAgainst = tasks[0];
		}
		else
			return null;
		
		Iterator it1 = toCompare.getLocalVariables().iterator();	
		
		while (it1.hasNext()) 
		{
     		boolean isChanged = true;
		     boolean isPresent = false;
		     LocalVariable variableToCompare = (LocalVariable)it1.next();
		     
		     for (Iterator it2 = compareAgainst.getLocalVariables().iterator(); it2.hasNext();) 
		     {
			     LocalVariable variableCompareAgainst = (LocalVariable)it2.next();

			     // The name lookup only decides presence; the second loop compares the full text
			     // against every variable in the other task, not just the one whose name matched.
			     if (variableToCompare.getName().equals(variableCompareAgainst.getName()))
			     { 
				     isPresent = true;
				     break;
			     }
          }
     
		     if (isPresent) 
		     {
			     for (Iterator it2 = compareAgainst.getLocalVariables().iterator(); it2.hasNext();) 
			     {
		         LocalVariable variableCompareAgainst = (LocalVariable)it2.next();
				      if (variableToCompare.toString().equals(variableCompareAgainst.toString()))
				      {  
				     	     isChanged=false;
				     	     break;
				      }
			     }            
			     if (isChanged) 
				        modifiedLocalVars.add(variableToCompare);
         }  
     }
     return modifiedLocalVars;
	}
	
	/**
	 * Has no range check, so positions other than 0 and 1 throw ArrayIndexOutOfBoundsException.
	 */
	public Task getTask (int taskPosition)
	{
		return tasks[taskPosition];
	}
	
	/**
	 * Compares the variables at the same index in both tasks by their toString text, and returns
	 * true when the index lies past the end of either list; e.g. with 3 and 2 variables, index 2
	 * counts as modified. Returns false if either task is missing.
	 */
	public boolean isLocalVarModified (int localVariablePosition)
	{
		if (tasks[1] == null || tasks[0] == null)
			return false;
			
		List lv0 = tasks[0].getLocalVariables();
		List lv1 = tasks[1].getLocalVariables();
		
		if  (localVariablePosition < lv0.size() && localVariablePosition < lv1.size())
			return !(lv0.get(localVariablePosition).toString().equals(lv1.get(localVariablePosition).toString()));
		else
			return true;
		
	}
	
	/**
	 * Stops at the first difference, checking in order the name text, the comments, the variable
	 * changes seen from position 0, then the task-action count and each action by index.
	 */
	public boolean isModified ()
	{
		Task task1 = (Task)tasks[0];
		Task task2 = (Task)tasks[1];
		
		if (!task1.getName().getValue().equals(task2.getName().getValue()))
			return true;
		
		if (isModified("Comments")) 
			return true;	
		
		if (getAddedLocalVars(0).size() > 0)
			return true;
		
		if (getDeletedLocalVars(0).size() > 0)
			return true;
			
		if (getModifiedLocalVars(0).size() >0)
			return true;
			
		List taskActionList1 = task1.getTaskActions();
		List taskActionList2 = task2.getTaskActions();
     
		// Lists of different lengths are settled here, so the loop below only runs over lists of
		// equal length.
		if (taskActionList1.size() != taskActionList2.size())
			return true;
			
		for (int i=0; i< taskActionList1.size(); i++)
		{	
     		if (isTaskActionModified(i))
     			return true;
  		}
  		
  		return false;
  	}
  	
  	
  	/**
  	 * The reference check also covers both calls returning the same literal, such as "Not
  	 * Specified" for an unrecognised property, and the null check keeps equals from being called
  	 * on null.
  	 */
  	public boolean isModified (String property)
  	{
		String prop1 = valueOfProperty(property, 0);
		String prop2 = valueOfProperty(property, 1);

		if (prop1 == prop2)
			return false;
		
		if (prop1 == null || prop2 == null)
			return true;

		return !(prop1.equals(prop2));
		
	}
	  	
	public boolean isTaskActionModified(int taskActionPosition) 
	{
		if (tasks[1] == null ||tasks[0] == null )
			return false;

		List ta0 = tasks[0].getTaskActions();
		List ta1 = tasks[1].getTaskActions();
		
		if  (taskActionPosition < ta0.size() && taskActionPosition < ta1.size())
			return !(ta0.get(taskActionPosition).toString().equals(ta1.get(taskActionPosition).toString()));
		else
			return true;

	}
	  	
	/**
	 * Only "Comments" is recognised; a missing comment gives an empty string, while a null task or
	 * any other property gives "Not Specified".
	 */
	public String valueOfProperty(String property, int taskPosition) 
	{
		Task task = tasks[taskPosition]; 
		
		if (task != null)
		{
			if (property.equals("Comments"))
			{
				if (task.getComment() == null)
					return "";
				else
					return task.getComment().getValue();
			}		
		}
		return "Not Specified"; 
	}

}
