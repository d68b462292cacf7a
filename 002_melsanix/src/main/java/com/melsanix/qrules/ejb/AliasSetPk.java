package com.melsanix.qrules.ejb;

import java.io.Serializable;

/**
 * This class represents the Primary Key to uniquely identify the alias set
 *
 */
public class AliasSetPk implements Serializable, java.lang.Comparable
{
	/**
	 * Holds the Globally Unique Identification of the alias set
	 */
    public String guid=null;

	/**
	 * Constructor for the AliasSetPk
	 * @param guid GUID of the alias set
	 */
    public AliasSetPk(String guid)
	{
        // A null GUID is accepted here, but compareTo and hashCode then throw
        // NullPointerException.
        this.guid = guid;
	}


	/**
	 * Compares with other object
	 */
    public int compareTo(Object obj){
        // Throws ClassCastException for any other type; equals checks the type first to avoid
        // that.
        AliasSetPk aliasSet = (AliasSetPk)obj;
        return guid.compareTo(aliasSet.guid);
	}


	/**
	 * Overriden method to compare two keys
	 */
    public boolean equals(Object obj){
        if ((obj instanceof AliasSetPk) == false)
			return false;
		// Two keys are equal exactly when their GUID strings are equal, which matches hashCode.
		return compareTo(obj) == 0;
	}

	public int hashCode(){
        return guid.hashCode();
	}

	public String toString(){
        return "guid = "+guid;
	}
}
