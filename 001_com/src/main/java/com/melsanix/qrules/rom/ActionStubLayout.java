package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;

import java.io.Serializable;

/**
 * Layout entry that refers to an action stub by id and gives its width.
 */
public class ActionStubLayout implements Serializable, Cloneable {

    private String fActionStubId = "";
    private int fWidth;

    /**
     * The default clone is enough, since the only fields are an immutable String and an int.
     */
    public Object clone() throws CloneNotSupportedException {
        ActionStubLayout asLayout = (ActionStubLayout) super.clone();
        return asLayout;
    }

	/**
	 * This method recursively applies recursive operations.
	 *
	 * @param recursiveOperation The recursive operation to be applied.
	 */
	public void doRecursive(RecursiveOperation recursiveOperation) {
        recursiveOperation.operateOnActionStubLayout(this); 
	}

	/**
	 * @param actionStubLayout 
	 * @return boolean
	 */
	public boolean equals(Object actionStubLayout) {
		// Equality uses only the stub id, so two layouts with different widths are still equal.
		if(actionStubLayout instanceof ActionStubLayout) {
            if(this ==  actionStubLayout) {
                return true;
            }

            ActionStubLayout asLayout = (ActionStubLayout) actionStubLayout;
            
            String stubId =  asLayout.getActionStubId();
            return CompareUtil.compareObjects(fActionStubId, stubId);
        }

        return false;
	}
	

	public String getActionStubId() {
		return fActionStubId;
	}
    

    public int getWidth() {
        return fWidth;
    }
    

	/**
	 * Sets the action stub id. The id is the reference
     * to the action stub.
	 * @param actionStubId
	 */
	public void setActionStubId(String actionStubId) {
    	if(actionStubId == null)
    		throw new IllegalArgumentException("ActionStub id can not be null");
    	if(actionStubId.trim().length() == 0)
    		throw new IllegalArgumentException("ActionStub id can not be blank String");
        fActionStubId = actionStubId;
	}
    

    /**
     * @param width The width to set.
     */
    public void setWidth(int width) {
        fWidth = width;
    }
    
}
