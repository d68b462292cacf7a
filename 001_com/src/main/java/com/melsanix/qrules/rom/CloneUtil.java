/*
 * Static helpers that copy collections of model objects. Each builds a new list and adds a clone
 * of every element in order, so the list is new while the depth of each element copy depends on
 * that element's clone. All but cloneROMObjectList return null for null input. Except in
 * cloneActionList, each element is cast to the expected type, so an element of another type throws
 * ClassCastException, and a failed clone surfaces as CloneNotSupportedException.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CloneUtil
{
	/**
	 * Elements are matched against Action, XmlAction and RefAction in that order, and the first
	 * match is cloned.
	 */
	public static Vector cloneActionList(List listOfActionObjects) throws CloneNotSupportedException
	{
		if (listOfActionObjects == null)
			return null;
        
		// The extra two only raise the initial capacity; the size is the number of elements
		// actually cloned.
		Vector ret = new Vector(listOfActionObjects.size() + 2);
		for (int i=0; i < listOfActionObjects.size(); i++)
		{
			Object ob = listOfActionObjects.get(i);
            // An element of none of the three types is skipped without error, so the result can be
            // shorter than the input: three elements with one unknown give a Vector of two.
            if (ob instanceof Action)
            {
                Action action = (Action) ob;
    			ret.add(action.clone());
            }
            else if (ob instanceof XmlAction)
            {
                XmlAction xmlAction = (XmlAction) ob;
                ret.add(xmlAction.clone());
            }
            else if (ob instanceof RefAction)
            {
                RefAction refAction = (RefAction) ob;
                ret.add(refAction.clone());
            }
            
		}
		
		return ret;
	}

    public static List cloneActionStubLayoutsList(List listOfActionStubLayoutObjects) 
        throws CloneNotSupportedException
	{
		if (listOfActionStubLayoutObjects == null)
			return null;

        // Sized to the input, so adding one clone per element never makes the list grow.
        List retList = new ArrayList(listOfActionStubLayoutObjects.size());
		for (int i=0; i < listOfActionStubLayoutObjects.size(); i++)
		{
			ActionStubLayout asLayout = (ActionStubLayout) listOfActionStubLayoutObjects.get(i);
			retList.add(asLayout.clone());
		}
        
		return retList;
	}
    
    public static List cloneActionStubsList(List listOfActionStubObjects) 
        throws CloneNotSupportedException
	{
		if (listOfActionStubObjects == null)
			return null;

        List retList = new ArrayList(listOfActionStubObjects.size());
		for (int i=0; i < listOfActionStubObjects.size(); i++)
		{
			ActionStub aStub = (ActionStub) listOfActionStubObjects.get(i);
			retList.add(aStub.clone());
		}
        
		return retList;
	}
    
    public static List cloneActionValuesList(List listOfActionValueObjects) 
        throws CloneNotSupportedException
	{
		if (listOfActionValueObjects == null)
			return null;

        List retList = new ArrayList(listOfActionValueObjects.size());
		for (int i=0; i < listOfActionValueObjects.size(); i++)
		{
			ActionValue aValue = (ActionValue) listOfActionValueObjects.get(i);
			retList.add(aValue.clone());
		}
        
		return retList;
	}
    
    public static List cloneCellsList(List cellsList) 
        throws CloneNotSupportedException
	{
		if (cellsList == null)
			return null;
        
        List retList = new ArrayList(cellsList.size());
        
        for (int i=0; i < cellsList.size(); i++)
        {
        	// A non-Cell element makes this cast throw ClassCastException and abandons the whole
        	// copy.
        	Cell cell = (Cell) cellsList.get(i);
		    retList.add(cell.clone());
        }
        
		return retList;
	}

    public static List cloneConditionStubLayoutsList(List listOfConditionStubLayoutObjects) 
        throws CloneNotSupportedException
	{
		if (listOfConditionStubLayoutObjects == null)
			return null;

        List retList = new ArrayList(listOfConditionStubLayoutObjects.size());
		for (int i=0; i < listOfConditionStubLayoutObjects.size(); i++)
		{
			ConditionStubLayout csLayout = (ConditionStubLayout) listOfConditionStubLayoutObjects.get(i);
			retList.add(csLayout.clone());
		}
        
		return retList;
	}
    
    public static List cloneConditionStubsList(List listOfConditionStubObjects) 
        throws CloneNotSupportedException
	{
		if (listOfConditionStubObjects == null)
			return null;

        List retList = new ArrayList(listOfConditionStubObjects.size());
		for (int i=0; i < listOfConditionStubObjects.size(); i++)
		{
			ConditionStub cStub = (ConditionStub) listOfConditionStubObjects.get(i);
			retList.add(cStub.clone());
		}
        
		return retList;
	}
    
    public static List cloneConditionValuesList(List listOfConditionValueObjects) 
        throws CloneNotSupportedException
	{
		if (listOfConditionValueObjects == null)
			return null;

        List retList = new ArrayList(listOfConditionValueObjects.size());
		for (int i=0; i < listOfConditionValueObjects.size(); i++)
		{
			ConditionValue cValue = (ConditionValue) listOfConditionValueObjects.get(i);
			retList.add(cValue.clone());
		}
        
		return retList;
	}

    /**
     * Each table's own clone decides how deep the copy goes.
     */
    public static List cloneDecisionTableList(List listOfDecisionTableObjects) 
        throws CloneNotSupportedException
	{
		if (listOfDecisionTableObjects == null)
			return null;

        List retList = new ArrayList(listOfDecisionTableObjects.size());
		for (int i=0; i < listOfDecisionTableObjects.size(); i++)
		{
			DecisionTable dt = (DecisionTable) listOfDecisionTableObjects.get(i);
			retList.add(dt.clone());
		}
        
		return retList;
	}
    
    public static EffectiveDateAndTime cloneEffectiveDateAndTime(EffectiveDateAndTime dateAndTime) 
        throws CloneNotSupportedException
	{
		if (dateAndTime == null)
			return null;

		// Copies a single object rather than a list, with the same rule that null maps to null.
		return (EffectiveDateAndTime) dateAndTime.clone();
	}

	public static Vector cloneFactVector(Vector listOfFactObjects) 
        throws CloneNotSupportedException
	{
		if (listOfFactObjects == null)
			return null;

		// Three facts give a Vector of capacity five holding three clones.
		Vector ret = new Vector(listOfFactObjects.size() + 2);
		for (int i=0; i < listOfFactObjects.size(); i++)
			ret.add(((Fact) listOfFactObjects.get(i)).clone());
		
		return ret;
	}

	public static Vector clonePreconditionVector(Vector listOfPreconditionObjects) throws CloneNotSupportedException
	{
		if (listOfPreconditionObjects == null)
			return null;

		Vector ret = new Vector(listOfPreconditionObjects.size() + 2);
		for (int i=0; i < listOfPreconditionObjects.size(); i++)
		{
			Precondition precondition = (Precondition) listOfPreconditionObjects.get(i);
			ret.add(precondition.clone());
		}
		
		return ret;
	}
    
    /**
     * This helper needs a non-null list, since size() is called on it directly, and takes the
     * parent for the copy as a second argument.
     */
    public static ROMObjectList cloneROMObjectList(ROMObjectList listOfROMObjects, IROMObject newParent) 
        throws CloneNotSupportedException
	{
		// The copy is built with the supplied parent, not one taken from the source list.
		ROMObjectList retVal = new ROMObjectList(newParent);
		for (int i=0; i < listOfROMObjects.size(); i++)
		{
			IROMObject romObject = (IROMObject) listOfROMObjects.get(i);
			// Elements are read through the IROMObject interface, so any mix of its
			// implementations is copied.
			retVal.add(romObject.clone());
		}
        
		return retVal;
	}

	public static List cloneRuleList(List listOfRuleObjects) 
        throws CloneNotSupportedException
	{
		if (listOfRuleObjects == null)
			return null;

		// Like the Vector helpers, this reserves two spare slots beyond the input size.
		List ret = new ArrayList(listOfRuleObjects.size() + 2);
		for (int i=0; i < listOfRuleObjects.size(); i++)
			ret.add(((Rule) listOfRuleObjects.get(i)).clone());
		
		return ret;
	}
    
	public static List cloneVariableList(List listOfVariableObjects) 
        throws CloneNotSupportedException
	{
		if (listOfVariableObjects == null)
			return null;

		List ret = new ArrayList(listOfVariableObjects.size() + 2);
		for (int i=0; i < listOfVariableObjects.size(); i++)
			ret.add(((Variable) listOfVariableObjects.get(i)).clone());
		
		return ret;
	}
    
}
