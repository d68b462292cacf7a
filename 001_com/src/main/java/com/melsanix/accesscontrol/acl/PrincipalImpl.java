package com.melsanix.accesscontrol.acl;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal known by its name only, such as a user or an owner of a permission set.
 * toString returns the bare name, which the permission-set XML records as principalname and owners.
 */
public class PrincipalImpl implements Principal, Serializable {

	private String name;

	public PrincipalImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Principals compare by name.
	 */
	public boolean equals(Object another) {
		// Only PrincipalImpl instances compare, so a GroupImpl of the same name is never equal.
		if (another instanceof PrincipalImpl) {
			return name.equals(((PrincipalImpl) another).getName());
		}
		return false;
	}

	public int hashCode() {
		// Agrees with equals, which compares by name.
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
