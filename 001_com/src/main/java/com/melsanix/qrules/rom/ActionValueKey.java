package com.melsanix.qrules.rom;

import java.io.Serializable;

/**
 * Key object used to uniquely represent action values, which
 * are defined by a set of condition values. This extra level of indirection is
 * needed because the conditions in the decision table may come
 * in any order (and have their values specified in any order).
 */
public class ActionValueKey implements Serializable {
    
    /** Cached hash value */
    private int cachedHash = 0;
    
    /**
     * The array is kept without copying, so changes made through the caller's reference bypass
     * cachedHash.
     */
    private String[] fConditionValueIds;

    /**
     * Constructor for key
     */
    public ActionValueKey(String[] conditionValueIds) {
        fConditionValueIds = conditionValueIds;        
    }

	/**
	 * Checks equality based on the condition value ids
     * @return boolean
	 */
	public boolean equals(Object object) {     
        boolean retVal = false;
        
        if(object instanceof ActionValueKey) {
            ActionValueKey other = (ActionValueKey)object;
		
			retVal = true;
            //if the counts are the same, compare all the condition values to make sure they are equal
			if (fConditionValueIds.length == other.fConditionValueIds.length) 
            {
			    
				// compare condition values
				for (int i=0; i<fConditionValueIds.length; i++)
                {
		            // Entries are compared by position, so a null entry throws here.
		            if (!fConditionValueIds[i].equals(other.fConditionValueIds[i])) {
						retVal = false;
                        break;
					}
				}
			}
            else
            {
                retVal = false;
            }
		}
		
		return retVal;
	}

	/**
	 * Return condtion value id at a specific index
     * @return java.lang.String
     * @param  index 
	 */
	public String getIdAt(int index) {
		return fConditionValueIds[index];
	}
    
    /**
     * the number of ids in this ActionValueKey
     */
    public int getIdCount( ) {
        return fConditionValueIds.length;
    }

	/**
	 * @return int
	 */
	public int hashCode() {
        
        // A 0 hash counts as not yet computed; a key whose ids sum to 0 is recomputed on every
        // call. Summing ignores order, so [a,b] and [b,a] hash the same but are not equal.
        if (cachedHash == 0) {
            for(int i=0; i < fConditionValueIds.length; i ++) {
			    cachedHash += fConditionValueIds[i].hashCode();
		    }
        }
        
		return cachedHash;
	}
    
    /**
     * Set a new condition value id
     * @param index
     * @param newId
     */
    public void setIdAt(int index, String newId) {
        if(newId == null)
    		throw new IllegalArgumentException("newId can not be null");
    	if(newId.trim().length() == 0)
    		throw new IllegalArgumentException("newId can not be a blank String");
        fConditionValueIds[index] = newId;
        // The cache is cleared so the next hashCode reflects the new id; changing a key that is
        // stored in a map still leaves it in the wrong bucket.
        cachedHash = 0;
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        
        buffer.append("AVK[");
        for (int i=0; i<fConditionValueIds.length; i++) {
            if(i != 0) {
                buffer.append("/");
            }
            buffer.append(fConditionValueIds[i]);
        }
        buffer.append("]");
        
        return buffer.toString();
    }
}
