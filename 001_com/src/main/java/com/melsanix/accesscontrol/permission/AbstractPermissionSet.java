/*
 * Holds a permission set's guid, name and a map from role to role id, and answers lookups against
 * that map, which must be set before getRoleId or isRoleExist is called. Cloning is shallow, so a
 * clone shares the same map.
 */
package com.melsanix.accesscontrol.permission;

import java.io.Serializable;
import java.util.Map;

public abstract class AbstractPermissionSet implements Serializable, Cloneable {
    protected String guid;
    protected String permissionsetName;
    protected Map mapOfRoleVsRoleId;

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public Map getAllRoleVsRoleId() {
      return this.mapOfRoleVsRoleId;
    }
    
    public String getGuid() {
        return guid;
    }

    public String getName() {
        return permissionsetName;
    }

    public String getRoleId(String role) {
        // Returns null when the role has no entry.
        return (String) mapOfRoleVsRoleId.get(role);
    }

    public boolean isRoleExist(String role) {
        return mapOfRoleVsRoleId.containsKey(role);
    }
}
