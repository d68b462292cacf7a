/*
 * Compares two decisions held at positions 0 and 1 and reports how they differ in conditions,
 * local variables, task actions, name and comments. The list methods pick a chosen side and an
 * other side and test membership with contains, so the items added for one position are exactly
 * the items deleted for the other. The boolean methods compare entries at the same index, by
 * toString text or by equals, and count an index missing from either side as modified.
 * isModified() chains these checks and stops at the first difference, while the HTML converter
 * calls the per-index checks to colour each row.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.NestedFactUtility;
import com.melsanix.qrules.rom.TaskAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class enables to know about the difference between decisions
 */
public class DecisionDiff
{
    /**
     * Slot 0 holds the first decision and slot 1 the second, matching FIRST_POSITION and
     * SECOND_POSITION; getDecision and valueOfProperty index this array directly with the position
     * they are given.
     */
    private Decision[] decisions = new Decision[2];
    
    public DecisionDiff(Decision decision1, Decision decision2)
    {
        decisions[0] = decision1;
        decisions[1] = decision2;
    }

    /**
     * It returns the list of conditions which are added
     */
    public List getAddedConditions(int decisionPosition)
    {
        List addedConditions = new ArrayList();
        
        Decision toCompare = null;
        Decision compareAgainst = null;
        
        // Position 0 compares the first decision against the second and position 1 the reverse;
        // any other value returns null rather than an empty list.
        if(decisionPosition == DiffConstants.FIRST_POSITION)
        {
            toCompare = decisions[0];
            compareAgainst = decisions[1];
        }
        else if(decisionPosition == DiffConstants.SECOND_POSITION)
        {
            toCompare = decisions[1];
            compareAgainst = decisions[0];
        }
        else
            return null;
        
        // Only top-level entries of each fact vector are compared, by equality through contains;
        // facts nested inside an entry are not unwound here, unlike isFactModified.
        Vector toCompareVector = toCompare.getFact().getFactVector();
        Vector compareAgainstVector = compareAgainst.getFact().getFactVector();
        
        for(Iterator i = toCompareVector.iterator();i.hasNext();)
        {
            Fact factToCompare = (Fact) i.next();
            
            // Duplicates are kept, so a fact that appears twice on the chosen side and never on
            // the other side is added twice, in the chosen side's order.
            if(!compareAgainstVector.contains(factToCompare))
                addedConditions.add(factToCompare);
        }
        
        return addedConditions;
    }
    
    /**
     * It returns the list of local variables which are added
     */
    public List getAddedLocalVars(int decisionPosition)
    {
        List addedLocalVars = new ArrayList();
        
        Decision toCompare = null;
        Decision compareAgainst = null;
        
        // Same position rule as getAddedConditions.
        if(decisionPosition == DiffConstants.FIRST_POSITION)
        {
            toCompare = decisions[0];
            compareAgainst = decisions[1];
        }
        else if(decisionPosition == DiffConstants.SECOND_POSITION)
        {
            toCompare = decisions[1];
            compareAgainst = decisions[0];
        }
        else
            return null;
        
        List toCompareList = toCompare.getLocalVariables();
        List compareAgainstList = compareAgainst.getLocalVariables();
        
        // Matching here uses LocalVariable equality through contains, whereas getModifiedLocalVars
        // matches on the name and then on toString text.
        for(Iterator i = toCompareList.iterator();i.hasNext();)
        {
            LocalVariable localVarToCompare = (LocalVariable) i.next();
            
            if(!compareAgainstList.contains(localVarToCompare))
                addedLocalVars.add(localVarToCompare);
        }
        
        return addedLocalVars;
    }

    /**
     * It returns the list of task actions which are added
     */
    public List getAddedTaskActions(int decisionPosition)
    {
        List addedTaskActions = new ArrayList();
        
        Decision toCompare = null;
        Decision compareAgainst = null;
        
        if(decisionPosition == DiffConstants.FIRST_POSITION)
        {
            toCompare = decisions[0];
            compareAgainst = decisions[1];
        }
        else if(decisionPosition == DiffConstants.SECOND_POSITION)
        {
            toCompare = decisions[1];
            compareAgainst = decisions[0];
        }
        else
            return null;
        
        List toCompareList = toCompare.getTaskActions();
        List compareAgainstList = compareAgainst.getTaskActions();
        
        // Task actions are matched by equality through contains, whereas isTaskActionModified
        // compares toString text at a fixed index.
        for(Iterator i = toCompareList.iterator();i.hasNext();)
        {
            TaskAction taToCompare = (TaskAction) i.next();
            
            if(!compareAgainstList.contains(taToCompare))
                addedTaskActions.add(taToCompare);
        }
        
        return addedTaskActions;
    }

    /**
     * It returns the decision at a certain position
     * 
     * @param decisionPosition the position of the decision
     */
    public Decision getDecision(int decisionPosition)
    {
        // Only 0 and 1 are valid here; any other position throws ArrayIndexOutOfBoundsException,
        // whereas the list methods return null for it.
        return decisions[decisionPosition];
    }
    
    /**
     * It returns the list of conditions which are deleted
     */
    public List getDeletedConditions(int decisionPosition)
    {
        List deletedConditions = new ArrayList();
        
        Decision toCompare = null;
        Decision compareAgainst = null;
        
        if(decisionPosition == DiffConstants.FIRST_POSITION)
        {
            toCompare = decisions[0];
            compareAgainst = decisions[1];
        }
        else if(decisionPosition == DiffConstants.SECOND_POSITION)
        {
            toCompare = decisions[1];
            compareAgainst = decisions[0];
        }
        else
            return null;
        
        Vector toCompareVector = toCompare.getFact().getFactVector();
        Vector compareAgainstVector = compareAgainst.getFact().getFactVector();
        
        // Deleted items are the other side's entries that are missing from the chosen side, so
        // getDeletedConditions(0) yields the same facts as getAddedConditions(1), in the second
        // decision's order.
        for(Iterator i = compareAgainstVector.iterator();i.hasNext();)
        {
            Fact factToCompare = (Fact) i.next();
            
            if(!toCompareVector.contains(factToCompare))
                deletedConditions.add(factToCompare);
        }
        
        return deletedConditions;
    }

    /**
     * It returns the list of local variables which are deleted
     */
    public List getDeletedLocalVars(int decisionPosition)
    {
        List deletedLocalVars = new ArrayList();
        
        Decision toCompare = null;
        Decision compareAgainst = null;
        
        if(decisionPosition == DiffConstants.FIRST_POSITION)
        {
            toCompare = decisions[0];
            compareAgainst = decisions[1];
        }
        else if(decisionPosition == DiffConstants.SECOND_POSITION)
        {
            toCompare = decisions[1];
            compareAgainst = decisions[0];
        }
        else
            return null;
        
        List toCompareList = toCompare.getLocalVariables();
        List compareAgainstList = compareAgainst.getLocalVariables();
        
        // Mirror of getAddedLocalVars: getDeletedLocalVars(0) lists the same variables as
        // getAddedLocalVars(1).
        for(Iterator i = compareAgainstList.iterator();i.hasNext();)
        {
            LocalVariable localVarToCompare = (LocalVariable) i.next();
            
            if(!toCompareList.contains(localVarToCompare))
                deletedLocalVars.add(localVarToCompare);
        }
        
        return deletedLocalVars;
    }

    /**
     * It returns the list of task actions which are deleted
     */
    public List getDeletedTaskActions(int decisionPosition)
    {
        List deletedTaskActions = new ArrayList();
        
        Decision toCompare = null;
        Decision compareAgainst = null;
        
        if(decisionPosition == DiffConstants.FIRST_POSITION)
        {
            toCompare = decisions[0];
            compareAgainst = decisions[1];
        }
        else if(decisionPosition == DiffConstants.SECOND_POSITION)
        {
            toCompare = decisions[1];
            compareAgainst = decisions[0];
        }
        else
            return null;
        
        List toCompareList = toCompare.getTaskActions();
        List compareAgainstList = compareAgainst.getTaskActions();
        
        // Iterating the other side's actions means the result follows that decision's order, not
        // the chosen one's.
        for(Iterator i = compareAgainstList.iterator();i.hasNext();)
        {
            TaskAction taToCompare = (TaskAction) i.next();
            
            if(!toCompareList.contains(taToCompare))
                deletedTaskActions.add(taToCompare);
        }
        
        return deletedTaskActions;
    }
    
    /**
     * It returns the list of local variables which are modified
     */
    public List getModifiedLocalVars(int decisionPosition)
    {
        List modifiedLocalVars = new ArrayList();
        
        Decision toCompare = null;
        Decision compareAgainst = null;
        
        if(decisionPosition == DiffConstants.FIRST_POSITION)
        {
            toCompare = decisions[0];
            compareAgainst = decisions[1];
        }
        else if(decisionPosition == DiffConstants.SECOND_POSITION)
        {
            toCompare = decisions[1];
            compareAgainst = decisions[0];
        }
        else
            return null;
        
        // A variable counts as modified only when its name exists on the other side but no
        // variable there has identical toString text; a name found on one side only is left to the
        // added and deleted lists.
        for(Iterator i = toCompare.getLocalVariables().iterator();i.hasNext();)
        {
            LocalVariable variableToCompare = (LocalVariable) i.next();
            
            boolean isChanged = true;
            boolean isPresent = false;
            
            for(Iterator j = compareAgainst.getLocalVariables().iterator();j.hasNext();)
            {
                LocalVariable variableCompareAgainst = (LocalVariable) j.next();
                
                // Presence is decided by equals on the two getName() values.
                if(variableToCompare.getName().equals(variableCompareAgainst.getName()))
                {
                    isPresent = true;
                    break;
                }
            }
            
            if(isPresent)
            {
                // The second pass scans the whole other list rather than only the entry with the
                // same name, so a match with any variable whose text is identical, such as a moved
                // one, marks the variable unchanged.
                for(Iterator j = compareAgainst.getLocalVariables().iterator();j.hasNext();)
                {
                    if(variableToCompare.toString().equals(((LocalVariable) j.next()).toString()))
                    {
                        isChanged = false;
                        break;
                    }
                }
                
                if(isChanged)
                    modifiedLocalVars.add(variableToCompare);
            }
        }
        
        return modifiedLocalVars;
    }
    
    /**
     * It identifies the conditions which are modified
     * 
     * @param conditionPosition
     */
    public boolean isConditionModified(int conditionPosition)
    {
        // A missing decision yields false here, while an index missing from either vector yields
        // true below.
        if(null == decisions[1] || null == decisions[0])
            return false;
        
        Vector fact1 = decisions[0].getFact().getFactVector();
        Vector fact2 = decisions[1].getFact().getFactVector();
        
        if(null == fact1 || null == fact2)
            return false;
        
        // An index past the end of the shorter vector is reported as modified: with 3 conditions
        // on one side and 2 on the other, index 2 returns true.
        if(conditionPosition >= fact1.size() || conditionPosition >= fact2.size())
            return true;
        // By here both the vectors can be traversed.
        
        return !fact1.get(conditionPosition).toString().equals(fact2.get(conditionPosition).toString());
    }
    
    /**
     * It returns true if the fact is modified
     * 
     * @param unwoundIndex
     */
    public boolean isFactModified(int unwoundIndex)
    {
        if(null == decisions[1] || null == decisions[0])
            return false;
        
        Vector fact0 = decisions[0].getFact().getFactVector();
        Vector fact1 = decisions[1].getFact().getFactVector();
        
        // Unwinding flattens nested facts, so the index refers to a position in the flattened list
        // rather than to a top-level fact, and entries are compared with equals instead of
        // toString text.
        Vector unwoundFacts0 = NestedFactUtility.unwindFactsFromVector(fact0);
        Vector unwoundFacts1 = NestedFactUtility.unwindFactsFromVector(fact1);
        
        if(unwoundIndex >= unwoundFacts0.size() || unwoundIndex >= unwoundFacts1.size())
            return true;
        
        // By here both the vectors can be traversed.
        if (!unwoundFacts0.get(unwoundIndex).equals(unwoundFacts1.get(unwoundIndex)))
        {
            return true;
        } 
        else
        {
            return false;
        }
    }
    
    /**
     * It identifies the local variables which are modified
     * 
     * @param localVariabllePosition
     */
    public boolean isLocalVarModified(int localVariabllePosition)
    {
        if(null == decisions[1] || null == decisions[0])
            return false;
        
        List lv0 = decisions[0].getLocalVariables();
        List lv1 = decisions[1].getLocalVariables();
        
        // The comparison is by position, so inserting a variable at the front of one list shifts
        // every later one, and each shifted index whose text now differs is marked modified.
        if(localVariabllePosition >= lv0.size() || localVariabllePosition >= lv1.size())
            return true;
        // By here both the lists can be traversed.
        
        return !lv0.get(localVariabllePosition).toString().equals(lv1.get(localVariabllePosition).toString());
    }
    
    /**
     * It identifies the entities which are modified
     */
    public boolean isModified()
    {
        // Neither decision is null-checked here, so both must be set; the checks run in a fixed
        // order and the first difference found returns true.
        Decision decision1 = decisions[0];
        Decision decision2 = decisions[1];
        
        // Checking for name
        if(! decision1.getName().getValue().equals(decision2.getName().getValue()))
            return true;
        
        // Checking for comments
        if (isModified(DiffConstants.COMMENTS))
            return true;
        
        // checking for local variables
        if(getAddedLocalVars(0).size() > 0)
            return true;
        // Position 0 views the first decision against the second, so the added call catches
        // variables only in the first and this call catches those only in the second, covering
        // both directions without calling position 1.
        if(getDeletedLocalVars(0).size() > 0)
            return true;
        if(getModifiedLocalVars(0).size() > 0)
            return true;
        
        // condition
        Vector factsVector1 = decision1.getFact().getFactVector();
        Vector factsVector2 = decision2.getFact().getFactVector();
        // Sizes are checked first because the loop below runs only over the first vector's length,
        // so without this check an extra trailing condition in the second decision would go
        // unseen.
        if(factsVector1.size() != factsVector2.size())
            return true;
        
        for(int i=0;i<factsVector1.size();i++)
        {
            if(isConditionModified(i))
                return true;
        }
        
        // task action
        List taskActionList1 = decision1.getTaskActions();
        List taskActionList2 = decision2.getTaskActions();
        // The same size guard covers task actions that exist only at the end of the second
        // decision.
        if(taskActionList1.size() != taskActionList2.size())
            return true;
        
        for(int i=0;i<taskActionList1.size();i++)
        {
            if(isTaskActionModified(i))
                return true;
        }
        
        return false;
    }


    /**
     * It returns true if the property is modified
     * 
     * @param property
     */
    public boolean isModified(String property)
    {
        // For comments, a decision without a comment reads as an empty string and a missing
        // decision reads as PROPERTY_NOT_SPECIFIED, so these two cases compare as different.
        String prop1 = valueOfProperty(property, DiffConstants.FIRST_POSITION);
        String prop2 = valueOfProperty(property, DiffConstants.SECOND_POSITION);
        
        // Reference equality catches two nulls or the same instance before the null checks, so
        // equals is called only on two non-null strings.
        if(prop1 == prop2)
            return false;
        else if(prop1 == null || prop2 == null)
            return true;
        else
            return !prop1.equals(prop2);
    }

    /**
     * It returns true if the unwound simple fact is modified
     * 
     * @param unwoundIndex
     */
    public boolean isSimpleFactModified(int unwoundIndex)
    {
        if(null == decisions[1] || null == decisions[0])
            return false;
        
        Fact fact0 = decisions[0].getFact();
        // Each root fact is wrapped in a one-element vector so that unwinding covers the whole
        // condition tree from the root, giving the flattened index space that the HTML converter
        // walks with its base offset.
        Vector vectorFact0 = new Vector();
        vectorFact0.add(fact0);
        
        Fact fact1 = decisions[1].getFact();
        Vector vectorFact1 = new Vector();
        vectorFact1.add(fact1);
        
        // A decision without a condition has no entry at any index, so the index counts as
        // modified.
        if(null == fact0 || null == fact1)
            return true;
        
        Vector unwoundFacts0 = NestedFactUtility.unwindFactsFromVector(vectorFact0);
        Vector unwoundFacts1 = NestedFactUtility.unwindFactsFromVector(vectorFact1);
        
        // Flattened lists of different lengths make every index past the shorter one modified; for
        // example, lengths 5 and 3 make indexes 3 and 4 return true.
        if(unwoundIndex >= unwoundFacts0.size() || unwoundIndex >= unwoundFacts1.size())
            return true;
        
        // By here both the vectors can be traversed.
        if (!unwoundFacts0.get(unwoundIndex).equals(unwoundFacts1.get(unwoundIndex)))
        {
            return true;
        } 
        else
        {
            return false;
        }
    }

    /**
     * It identifies the task actions which are modified
     * 
     * @param taskActionPosition
     */
    public boolean isTaskActionModified(int taskActionPosition)
    {
        if(null == decisions[1] || null == decisions[0])
            return false;
        
        List ta0 = decisions[0].getTaskActions();
        List ta1 = decisions[1].getTaskActions();
        
        // Task actions are compared by position and by toString text, so reordering two otherwise
        // equal actions marks both indexes as modified.
        if(taskActionPosition >= ta0.size() || taskActionPosition >= ta1.size())
            return true;
        // By here both the lists can be traversed.
        
        return !ta0.get(taskActionPosition).toString().equals(ta1.get(taskActionPosition).toString());
    }
    

    /**
     * It returns the value for a specific property
     * 
     * @param property
     * @param decPos
     */
    public String valueOfProperty(String property, int decPos)
    {
        // decPos must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        Decision task = decisions[decPos];
        
        // Only the comments property is supported
        if(task != null)
        {
            // For COMMENTS, a decision with no comment gives an empty string; any other property,
            // or a null decision, falls through to PROPERTY_NOT_SPECIFIED.
            if(property.equals(DiffConstants.COMMENTS))
                if(task.getComment() == null)
                    return "";
                else
                    return task.getComment().getValue();
        }

        return DiffConstants.PROPERTY_NOT_SPECIFIED;
    }    
}
