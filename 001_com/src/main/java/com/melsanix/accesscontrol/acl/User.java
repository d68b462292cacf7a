/*
 * A named principal that also carries a credential string and a mutable role list. addRole and
 * addRoles append to the list, setRoles replaces it, and getRoles returns it as a Group array.
 */
package com.melsanix.accesscontrol.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.List;

public class User extends PrincipalImpl {
	
	String credential;
	List roles;

	public User(String name, String credential) {
		super(name);
		this.credential = credential;
		roles = new ArrayList();
	}

	public boolean addRole(Principal role) {
		if (role != null) {
			return roles.add(role);
		}
		return false;
	}

	public boolean addRoles(Principal[] userRoles) {
		if (userRoles == null)
			return false;
		for (int i = 0; i < userRoles.length; i++) {
			roles.add(userRoles[i]);
		}
		return true;
	}

	public String getCredential() {
		return credential;
	}

	public String getPrincipal() {
		return this.getName();
	}

	public Group[] getRoles() {
		// toArray into a Group array throws ArrayStoreException if any stored role is not a Group.
		return (Group[]) roles.toArray(new Group[0]);
	}

	public void setRoles(Principal[] userRoles) {
		roles = new ArrayList();
		if (userRoles == null)
			return;
		for (int i = 0; i < userRoles.length; i++) {
			roles.add(userRoles[i]);
		}
	}

}
