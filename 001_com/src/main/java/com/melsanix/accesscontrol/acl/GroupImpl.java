package com.melsanix.accesscontrol.acl;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A role. It is not a PrincipalImpl, so an entry of a role is written with principaltype "role".
 * toString returns the bare name.
 */
public class GroupImpl implements Group, Serializable {

	private String name;
	private Vector groupMembers = new Vector();

	public GroupImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns false if the principal is already a member.
	 */
	public boolean addMember(Principal user) {
		// Membership goes by the member's equals, so a PrincipalImpl and a GroupImpl with the same
		// name are different members.
		if (groupMembers.contains(user)) {
			return false;
		}
		groupMembers.addElement(user);
		return true;
	}

	public boolean removeMember(Principal user) {
		return groupMembers.removeElement(user);
	}

	/**
	 * Also true for a member of a role that is a member of this one.
	 */
	public boolean isMember(Principal member) {
		// A role must not contain itself, directly or through other roles; otherwise the search
		// for a non-member never ends.
		if (groupMembers.contains(member)) {
			return true;
		}
		for (Enumeration e = groupMembers.elements(); e.hasMoreElements();) {
			Object p = e.nextElement();
			// Only GroupImpl members are searched further; any other Group member is tested by
			// equals alone.
			if (p instanceof GroupImpl && ((GroupImpl) p).isMember(member)) {
				return true;
			}
		}
		return false;
	}

	public Enumeration members() {
		return groupMembers.elements();
	}

	/**
	 * Roles compare by name.
	 */
	public boolean equals(Object another) {
		if (another instanceof GroupImpl) {
			return name.equals(((GroupImpl) another).getName());
		}
		return false;
	}

	/**
	 * Agrees with equals, which compares by name.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
