package com.melsanix.accesscontrol.acl;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A named set of access entries with its owners and the map of role names to role ids. The
 * first owner is the default owner, and the owners keep the order in which they were added.
 */
public class PermissionSet extends AbstractPermissionSet {

	private List owners = new ArrayList();
	private Vector entryList = new Vector();

	/**
	 * The owner given here becomes the default owner at index 0.
	 */
	public PermissionSet(Principal owner, String name, String guid) {
		this.owners.add(owner);
		this.permissionsetName = name;
		this.guid = guid;
		this.mapOfRoleVsRoleId = new HashMap();
	}

	/**
	 * Returns false if the owner is already one.
	 */
	public boolean addOwner(Principal caller, Principal owner) {
		// The caller is not consulted here or in addEntry.
		if (owners.contains(owner)) {
			return false;
		}
		return owners.add(owner);
	}

	public boolean addEntry(Principal caller, AclEntry entry) {
		// No duplicate check: the same entry can be added twice and is then listed twice.
		entryList.addElement(entry);
		return true;
	}

	/**
	 * The AclEntry objects in the order they were added.
	 */
	public Enumeration entries() {
		return entryList.elements();
	}

	/**
	 * The owners, the default owner first.
	 */
	public Collection getOwners(Principal caller) {
		// A copy, so changes to the returned collection leave the owners unchanged.
		return new ArrayList(owners);
	}

	public Principal getDefaultOwner() {
		// Never empty, since the constructor adds the first owner and nothing removes owners.
		return (Principal) owners.get(0);
	}

	public void setRoleVsRoleId(Map roleVsRoleId) {
		// Kept by reference, not copied.
		this.mapOfRoleVsRoleId = roleVsRoleId;
	}
}
