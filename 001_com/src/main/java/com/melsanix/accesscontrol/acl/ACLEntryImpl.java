package com.melsanix.accesscontrol.acl;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The permissions of one principal in a permission set; a negative entry denies them.
 * The permission-set reader creates it by name through the public no-argument constructor.
 */
public class ACLEntryImpl implements AclEntry, Serializable {

	/**
	 * Null until setPrincipal or the two-argument constructor sets it, because the reader builds
	 * entries with the no-argument constructor.
	 */
	private Principal user = null;
	private Vector permissionSet = new Vector();
	private boolean negative = false;

	public ACLEntryImpl() {
	}

	/**
	 * The permissions are copied into a new Vector, so later changes to the caller's vector do not
	 * reach this entry.
	 */
	public ACLEntryImpl(Principal principal, Vector permissions) {
		this.user = principal;
		this.permissionSet = new Vector(permissions);
	}

	/**
	 * The principal can be set once only; a second call returns false and changes nothing.
	 */
	public boolean setPrincipal(Principal user) {
		if (this.user != null) {
			return false;
		}
		this.user = user;
		return true;
	}

	public Principal getPrincipal() {
		return user;
	}

	/**
	 * There is no way back: once negative, the entry stays negative.
	 */
	public void setNegativePermissions() {
		negative = true;
	}

	public boolean isNegative() {
		return negative;
	}

	/**
	 * Returns false if the permission is already in the entry.
	 */
	public boolean addPermission(Permission permission) {
		// Duplicates are found through the permission's equals, so the same operations listed in
		// another order count as present.
		if (permissionSet.contains(permission)) {
			return false;
		}
		permissionSet.addElement(permission);
		return true;
	}

	public boolean removePermission(Permission permission) {
		return permissionSet.removeElement(permission);
	}

	/**
	 * True if the permission is one of this entry's permissions.
	 */
	public boolean checkPermission(Permission permission) {
		return permissionSet.contains(permission);
	}

	/**
	 * The permissions in the order they were added.
	 */
	public Enumeration permissions() {
		return permissionSet.elements();
	}

	/**
	 * A copy with the same principal, sign and permissions.
	 */
	public Object clone() {
		// The permission vector is copied through the constructor, so the clone can gain or lose
		// permissions on its own; the principal and the permission objects are shared.
		ACLEntryImpl cloned = new ACLEntryImpl(user, permissionSet);
		cloned.negative = negative;
		return cloned;
	}
}
