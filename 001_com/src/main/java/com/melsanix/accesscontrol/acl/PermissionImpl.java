package com.melsanix.accesscontrol.acl;

import java.io.Serializable;
import java.security.acl.Permission;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Operations on a resource. The operations are a comma separated list such as "Read,Edit";
 * "*" stands for all operations.
 */
public class PermissionImpl implements Permission, Serializable {

	private Resource resource;
	private String operations;

	public PermissionImpl(Resource resource, String operations) {
		this.resource = resource;
		this.operations = operations;
	}

	public Resource getResource() {
		return resource;
	}

	public String getOperations() {
		return operations;
	}

	/**
	 * Equal when the resource has the same id and type and the same operations are listed, in
	 * any order.
	 */
	public boolean equals(Object another) {
		if (!(another instanceof PermissionImpl)) {
			return false;
		}
		PermissionImpl p = (PermissionImpl) another;
		// A null resource equals only another null resource.
		boolean sameResource = (resource == null) ? p.getResource() == null : resource.equals(p.getResource());
		return sameResource && getOperationSet().equals(p.getOperationSet());
	}

	public int hashCode() {
		// Hashes the operations as a set, so "Read,Edit" and "Edit,Read" hash alike, as equals
		// requires.
		int h = getOperationSet().hashCode();
		if (resource != null) {
			// Needs a non-null id and type whenever the resource is set.
			h = h ^ resource.getResourceid().hashCode() ^ resource.getType().hashCode();
		}
		return h;
	}

	private Set getOperationSet() {
		Set set = new HashSet();
		if (operations != null) {
			// Tokens are not trimmed: "Read, Edit" yields " Edit", which differs from "Edit".
			// Empty tokens are skipped, so "Read,,Edit" gives two operations.
			StringTokenizer stkz = new StringTokenizer(operations, ",");
			while (stkz.hasMoreTokens()) {
				set.add(stkz.nextToken());
			}
		}
		return set;
	}

	public String toString() {
		return resource + " : " + operations;
	}
}
