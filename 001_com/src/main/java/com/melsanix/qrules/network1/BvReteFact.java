/*
 * Wraps one business object as a single-fact token, with a numeric id, a primary type name and a
 * list of type names. It also keeps a per-member value cache that is created on first write.
 */
package com.melsanix.qrules.network1;

import java.util.HashMap;
import java.util.Map;

public class BvReteFact implements BvReteToken
{
	public Object factObject;
	public String factType; // Top level type
	
	public int factId;
	
	private Map cachedValues;
	private String[] factTypes;

	public BvReteFact(Object factObject, int factId)
	{
	    this.factObject = factObject;
	    this.factId = factId;
	    // The type is interned here because getFact(String) and hasFact compare type names with
	    // ==.
	    this.factType = factObject.getClass().getName().intern();
	    
	    factTypes = new String[1];
	    factTypes[0] = factType;
	}
	
	
	/**
	 * The given type is stored as passed, so lookups by type match only if callers pass the
	 * identical string instance.
	 */
	public BvReteFact(Object factObject, String factType, int factId)
	{
	    this.factObject = factObject;
	    this.factType = factType;
	    this.factId = factId;
	    
	    factTypes = new String[1];
	    factTypes[0] = factType;
	}

	/**
	 * The array must have at least one element; its first entry becomes the primary type, and the
	 * array itself is kept rather than copied.
	 */
	public BvReteFact(Object factObject, String[] factTypes, int factId)
	{
	    this.factObject = factObject;
	    this.factType = factTypes[0];
	    this.factId = factId;
	    this.factTypes = factTypes;
	}
	

	public void clearCachedValues()
	{
		if (this.cachedValues != null)
			this.cachedValues.clear();
	}

	public Object getCachedValue(String memberName)
	{
		if (this.cachedValues == null)
			return null;
		return this.cachedValues.get(memberName);
	}

	public Object getFact()
	{
		return this.factObject;
	}


	public BvReteFact getFact(int index)
	{
		if (index == 0)
			return this;
		// A single fact only answers index 0.
		throw new ArrayIndexOutOfBoundsException(index);
	}
	
	public BvReteFact getFact(String factType)
	{
	    if (this.factType == factType)
	        return this;
	    else
	        return null;
	}

	public final int getFactCount()
	{
		return 1;
	}

	public String getFactType()
	{
		return this.factType;
	}
	
	public String[] getFactTypes()
	{
	    return factTypes;
	}
	
	public boolean hasFact(String factType, int factId)
	{
	    // Only the first type name is checked, by identity, together with the id.
	    return (this.factId == factId) && (factTypes[0] == factType);
	}

	public void setCachedValue(String memberName, Object value)
	{
		if (this.cachedValues == null)
			this.cachedValues = new HashMap();
		this.cachedValues.put(memberName, value);
	}
	
	public String toString()
	{
	    return new StringBuffer(String.valueOf(factType)).
	        append("(").append(factObject.toString()).
	            append(")").toString();
	}
	
	
	
}
