package com.melsanix.accesscontrol.ejb;

import java.io.Serializable;

/**
 * This class serves as the primaryKey for the remote and local side of the entity
 * bean. This key is needed for getting the appropriate permission set from the datastore
 */
public class PermissionSetPK implements Serializable,Comparable {

	public String permissionSetId;

	public PermissionSetPK() {
	}
	/**
	 * 
	 * @param id - the permissionSet id
	 */
	public PermissionSetPK(String id) {

		this.permissionSetId = id;
	}

	public int compareTo(Object obj) {
		PermissionSetPK permissionSet = (PermissionSetPK) obj;
		// A null id in either key throws a NullPointerException. Comparing with something that is
		// not a PermissionSetPK throws a ClassCastException.
		return this.permissionSetId.compareTo(permissionSet.permissionSetId);
	}

	public boolean equals(Object obj) {
		if(!(obj instanceof PermissionSetPK))
		return false;
		// Equality is equality of the ids, which matches hashCode.
		return this.compareTo(obj) == 0;

	}
	public int hashCode() {
		
		return this.permissionSetId.hashCode();
	}

	public String toString() {
		return new StringBuffer().append("guid = ").append(this.permissionSetId).toString();
	}
}
