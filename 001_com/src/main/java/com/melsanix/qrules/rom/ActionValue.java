package com.melsanix.qrules.rom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The <code>ActionValue</code> class represents a value for an ActionStub. It 
 * has a reference to a set of ConditionValues for establishing its domain and
 * contains an Expression that must be executed to set the value.
 */
public class ActionValue implements Serializable, Cloneable {
    
    /**
     * Ordered ids of condition values; this order is the order of the ActionValueKey.
     */
    private List fConditionValueIds = new ArrayList(3);

    private Expression fExpression = null;
    
    // Id of the ActionValue.
    private String fId = "";

    // Processed expression associated with this object
    public Object fProcessedExpression;
    
    /**
     * @param valueId
     */
    public void addConditionValueRefId(String valueId) {
    	if(valueId == null)
    		throw new IllegalArgumentException("valueId can not be null");
    	if(valueId.trim().length() == 0)
    		throw new IllegalArgumentException("valueId can not be a blank String");
    	
        fConditionValueIds.add(valueId);
    }

    public void clearConditionValueIds() {
    	fConditionValueIds.clear();
    }

    public Object clone() throws CloneNotSupportedException {
        ActionValue value = (ActionValue)super.clone();

        if( fExpression != null ) {
			value.fExpression = (Expression)fExpression.clone();
        }
        // The id list is copied so the clone can change its conditions without touching this
        // value.
        value.fConditionValueIds =
        	(List) (((ArrayList)fConditionValueIds).clone());

        return value;
    }

	/**
	 * @param recursiveOperation
	 */
	public void doRecursive(RecursiveOperation recursiveOperation) 
	{
		recursiveOperation.operateOnActionValue(this);

		if(fExpression != null) {
	        fExpression.doRecursive(recursiveOperation);
		}
	}


	/**
	 * This method does deep comparison based on the condition values
	 * and on the expression.
	 * @param av
	 * @return <code>true</code> if both action values are equal
	 */
	public boolean equals(Object av) {
		if(av instanceof ActionValue) {
		    if(this == av) {
		        return true;
		    }
		    
			ActionValue aValue = (ActionValue)av;
			// compare the action value keys
			ActionValueKey avk = getActionValueKey(null);
			// Keys are compared element by element in order, so the same ids in a different order
			// are not equal; the id itself is ignored.
			if(!avk.equals(aValue.getActionValueKey(null))) {
				return false;
			}

			if(fExpression != null) {
				if(!fExpression.equals(aValue.fExpression)) {
					return false;
				}
			}
			else if(aValue.fExpression != null) {
				return false;
			}
			return true;
		}
		return false;
	}
    
    /**
     * get a representation of the conditionvalues comprising this
     * action value
     */
    public ActionValueKey getActionValueKey(ActionValueKey avKey) {
        int conditionValuesCount = getConditionValuesCount();
        if(avKey == null || avKey.getIdCount() != conditionValuesCount) {
            avKey = new ActionValueKey(new String[conditionValuesCount]);
        }
        
        for(int i=0; i < fConditionValueIds.size(); i++) {
        	avKey.setIdAt(i, (String)fConditionValueIds.get(i));
        }
        
        return avKey;
    }


    /**
     * @param conditionStubIndex
     * @return the condition value id at the given index
     */
    public String getConditionValueIdAt(int conditionStubIndex) {
        return (String)fConditionValueIds.get(conditionStubIndex);
    }

    /**
     * @return List
     */
    public List getConditionValueIds() {
        return fConditionValueIds;
    }
    

    /**
     * @return the number of condition value ids
     */
    public int getConditionValuesCount() {
        return fConditionValueIds.size();
    }

	public Expression getExpression() 
	{
		return fExpression;
	}

    /**
     * @return the id of this action value.
     */
    public String getId() {
        return fId;
    }
    
    /**
     * @param index
     */
    public void removeConditionValueRefIdAt(int index) {
        fConditionValueIds.remove(index);
    }


    /**
     * @param index
     * @param conditionValueId
     */
    public void setConditionValueIdAt(int index, String conditionValueId) {
        if(conditionValueId == null)
    		throw new IllegalArgumentException("cvId can not be null");
    	if(conditionValueId.trim().length() == 0)
    		throw new IllegalArgumentException("cvId can not be a blank String");
        
       // Any index at or past the end appends, so setting index 5 on a list of 2 stores the id at
       // index 2.
       if(index >=fConditionValueIds.size()) {
            fConditionValueIds.add(conditionValueId);
        }
        else {
            fConditionValueIds.set(index, conditionValueId);
        }
    }

	/**
	 * @param expression
	 */
	public void setExpression(Expression expression) 
	{
		fExpression = expression;
	}

	/**
	 * Sets the id of this action value object.
	 * @param actionValueId
	 */
	public void setId(String actionValueId)	
	{
        if(actionValueId == null)
    		throw new IllegalArgumentException("Id can not be null");
    	if(actionValueId.trim().length() == 0)
    		throw new IllegalArgumentException("Id can not be a blank String");
	    fId = actionValueId;
	}

	public String toString() {
		if(fExpression != null) {
			return fExpression.toString();
		}
		return "";
	}
}
