/*
 * Holds one action object and the action values tied to it, each value indexed three ways: a list
 * in insertion order, a map by id and a map by the key built from its condition value ids.
 * addActionValue and removeActionValue keep the three collections in step and are synchronized on
 * the stub. setAction checks an Action or XmlAction before storing it. clone rebuilds the
 * collections by re-adding cloned values, and doRecursive visits the stub, then its action, then
 * each value in list order.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionStub implements Serializable, Cloneable {

    /** action values of this stub, in insertion order. */
    private List fActionValues = null;

    /** action values keyed by their <code>ActionValueKey</code>. */
    private Map fActionValueByKey = null;

    /** action values keyed by their id. */
    private Map fActionValueById = null;

    /**
     * setAction accepts any object, so this may hold something other than an Action or XmlAction,
     * or null.
     */
    private Object actionObj;

    /** id of the action stub. */
    private String fId = "";

    /** name of the action stub. */
    private String fName = "";

    /** Processed expression used for processing. */
    public Object fProcessedExpression;

    public ActionStub() {
        fActionValues = new ArrayList(15);
        fActionValueByKey = new HashMap(21);
        fActionValueById = new HashMap(21);
    }

	/**
	 * Adds an action value; its id and key must not be present yet.
	 * @param actionValue 
	 */
	public synchronized void addActionValue(ActionValue actionValue) 
	{
		// The id check runs before anything is changed, so a rejected value leaves all three
		// collections as they were.
		Object temp = getActionValue(actionValue.getId());
		
		if(temp != null){
			throw new IllegalArgumentException(
			"Duplicate action value id! old action value is: " + temp +
			" with id: " + ((ActionValue)temp).getId() + " new action value is: " +
			actionValue + " with id: " + actionValue.getId());
		}
		
		
		// Passing null makes getActionValueKey build a fresh key from the value's current
		// condition value ids, so later edits to those ids do not move its entry in
		// fActionValueByKey.
		ActionValueKey avKey = actionValue.getActionValueKey(null);
		temp = getActionValue( avKey );
		
		if(temp != null){
			throw new IllegalArgumentException("An action value already exists for the given key");
		}
	
		// All three inserts must happen together; removeActionValue relies on each value being
		// present in the list and both maps.
		fActionValues.add(actionValue);
		fActionValueById.put(actionValue.getId(), actionValue);
		fActionValueByKey.put(avKey, actionValue);
	}
    
    public Object clone() throws CloneNotSupportedException {
        ActionStub aStub = (ActionStub)super.clone();       
        // The maps are pre-sized at 1.5 times the current count, e.g. 10 values give an initial
        // capacity of 15.
        aStub.fActionValues = new ArrayList(fActionValues.size());
        aStub.fActionValueByKey =
            new HashMap((int)(fActionValueByKey.size() * 1.5));
        aStub.fActionValueById =
            new HashMap((int)(fActionValueById.size() * 1.5));

        // Each cloned value goes through addActionValue, so the copy's list and both maps are
        // filled together and the duplicate checks run again.
        List avList = CloneUtil.cloneActionValuesList(fActionValues);
        for(int i=0; i < avList.size(); i++){
        	aStub.addActionValue((ActionValue)avList.get(i));
        }
        
        // Only Action and XmlAction objects are deep-cloned; any other action object stays shared
        // with the original through super.clone().
        if(actionObj != null && actionObj instanceof Action) {
            aStub.actionObj = ((Action)actionObj).clone();
        }
        else if(actionObj != null && actionObj instanceof XmlAction) {
            aStub.actionObj = ((XmlAction)actionObj).clone();
        }
        
        return aStub;
    }

	/**
	 * @param recursiveOperation 
	 */
	public void doRecursive(RecursiveOperation recursiveOperation) 
	{
		recursiveOperation.operateOnActionStub(this);
		
		if(actionObj instanceof Action) {
		    ((Action)actionObj).doRecursive(recursiveOperation);
		} else if (actionObj instanceof XmlAction){
            ((XmlAction)actionObj).doRecursive(recursiveOperation);
        }
		
        Iterator it = fActionValues.iterator();
        while(it.hasNext()){
        	ActionValue aValue = (ActionValue) it.next();
        	aValue.doRecursive(recursiveOperation);
        }
	}
    

	/**
	 * @param actionStub 
     * @return boolean
	 */
	public boolean equals(Object actionStub) 
	{
		// Equality compares name, action and value count, then checks each value's membership with
		// contains, so order does not matter ([a,b] equals [b,a]); fId is not compared.
		if(actionStub instanceof ActionStub) {
		    if(this == actionStub) {
		        return true;
		    }
		    
			ActionStub aStub= (ActionStub)actionStub;
		    boolean isEquals = CompareUtil.compareObjects(fName, aStub.fName);
		    isEquals = isEquals && CompareUtil.compareObjects(actionObj, aStub.actionObj);
			// compare the action values list
			int avCount = getActionValueCount();
			isEquals = isEquals && (avCount == aStub.getActionValueCount());
			for(int i=0; isEquals && i < avCount; i++){
				ActionValue av = getActionValueAt(i);
				isEquals = isEquals && aStub.fActionValues.contains(av);
			}

			return isEquals;
		}
		return false;
	}

	public Object getAction() {
		return actionObj;
	}
	
	/**
	 * @param actionValueKey key of the action value.
	 * @return ActionValue
	 */
	public ActionValue getActionValue(ActionValueKey actionValueKey) 
	{
		return (ActionValue)fActionValueByKey.get(actionValueKey);
	}
	

	/**
	 * @param actionId id of the action value.
	 * @return ActionValue
	 */
	public ActionValue getActionValue(String actionId) 
	{
		return (ActionValue)fActionValueById.get(actionId);
	}
	

	/**
	 * @param index 
	 * @return ActionValue
	 */
	public ActionValue getActionValueAt(int index) 
	{
		return (ActionValue) fActionValues.get(index);
	}

	public int getActionValueCount() 
	{
		return fActionValues.size();
	}
	
	public String getId() 
	{
		return fId;
	}
	
	public String getName() 
	{
		return fName;
	}
	

	/**
	 * A non-null data type passes as is; without one, the argument's type must be treatable as
	 * primitive by PrimitiveUtil.
	 */
	private boolean isValidArgument(Argument argument) 
	{
		String dataType = argument.getDataType();
		
		if(dataType == null)
		{
			String type = argument.getType();
			boolean prim = PrimitiveUtil.canBeTreatedAsPrimitive(type);
			if(!prim){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * @param actionValueKey 
	 */
	public synchronized void removeActionValue(ActionValueKey actionValueKey) 
	{
		// A key with no entry is a no-op. The list removal matches by ActionValue.equals, and keys
		// are unique within the stub, so it removes this same value.
		ActionValue aValue = 
		(ActionValue) fActionValueByKey.remove(actionValueKey);
		if(aValue != null){
			fActionValueById.remove(aValue.getId());
			fActionValues.remove(aValue);
		}
	}
	

	/**
	 * @param action 
	 */
	public void setAction(Object action) {
		// Validation runs before the assignment, so a rejected action leaves the previous one in
		// place; null and other types are stored unchecked.
		if(action instanceof Action) {
			validateAction((Action)action); 
		}
		else if(action instanceof XmlAction) {
			validateXmlAction((XmlAction) action);
		}
		this.actionObj=action;
	}
    
    /**
     * @param actionId 
     */
    public void setId(String actionId) 
    {
    	// Null and whitespace-only ids are rejected, so fId is never blank once set.
    	if(actionId == null)
    		throw new IllegalArgumentException("Id can not be null");
    	if(actionId.trim().length() == 0)
    		throw new IllegalArgumentException("Id can not be a blank String");
        fId = actionId;
    }

	/**
	 * @param actionStubName 
	 */
	public void setName(String actionStubName) 
	{
		fName = actionStubName;
	}
	
	public String toString() 
	{
		// A name that is not blank wins; otherwise the action's text is used, and an empty string
		// when both are absent.
		if(fName != null && fName.trim().length() != 0) {
            return fName;
		}
        else if(actionObj != null) {
            return actionObj.toString();
        }
        else {
            return "";
        }
	}

	/**
	 * @param action 
	 * @return boolean
	 */
	private boolean validateAction(Action action) 
	{
		if(action == null)
		{
			throw new IllegalArgumentException("Action can not be null.");
		}
		
		int type = action.getType();
		// Only types 1 and 5 pass, and the argument checks apply to type 1 alone, so a type 5
		// action is accepted with any number of arguments.
		if(type != 1 && type != 5)
		{
			throw new IllegalArgumentException("In Decision table only execute" +
			" and assign type of action is supported");
		}
		
		if(type == 1)
		{
			int noOfArg = action.getNumberOfArguments();
			if(noOfArg != 1)
			{
				throw new IllegalArgumentException("Action must have one " +
				"and only one argument");
			}
			
			// Index 0 is present because the count was just checked to be exactly one.
			Argument arg = (Argument) action.getArgumentsList().get(0);
			if(!isValidArgument(arg))
			{
				throw new IllegalArgumentException("Argument of action must be "+
				 "primitive");
			}
		}

		return true;
	}
    
    private boolean validateXmlAction(XmlAction xmlAction)
    {
        if(xmlAction == null)
        {
            throw new IllegalArgumentException("Xml action can not null.");
        }
        
        // Unlike Action, an XmlAction needs exactly one argument in every case.
        int noOfArg = xmlAction.getNumberOfArguments();
        if(noOfArg != 1)
        {
            throw new IllegalArgumentException("Multi argument xml action "+
            "is not  supported");
        }
        
        Argument arg = (Argument) xmlAction.getArgumentsList().get(0);
        if(!isValidArgument(arg))
        {
            throw new IllegalArgumentException("Argument of xml action must "+
            "be primitive");
        }

        return true;
    }
}
