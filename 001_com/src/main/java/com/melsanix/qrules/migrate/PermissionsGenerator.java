/*
 * Builds a permission set for one owner and resource type: each role registered with addRole
 * becomes one ACL entry granting its operations string on a wildcard resource of that type. The
 * name can be set before calling generatePermissionSet. That method creates a new set with a fresh
 * GUID made with the "PS" prefix, maps the admin and guest role names to fixed role ids, and adds
 * the entries.
 */
package com.melsanix.qrules.migrate;

import com.melsanix.accesscontrol.acl.ACLEntryImpl;
import com.melsanix.accesscontrol.acl.PermissionImpl;
import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.accesscontrol.acl.Resource;
import com.melsanix.util.uid.GUIDGenerator;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PermissionsGenerator
{
  public static final String adminRoleId = "role20042001";
  public static final String guestRoleId = "role01052002";
  
  public PermissionsGenerator(String owner, String resourceType)
  {
    this.owner = new PrincipalImpl(owner);
    this.resourceType = resourceType;
  }

  /**
   * Registering the same role name again replaces its operations, so each role name produces only
   * one entry.
   */
  public void addRole(String rolename, String accesstype)
  {
    rolesVsAccessType.put(rolename, accesstype);
  }

  private AclEntry createEntryForRole(String role, String operations)
  {
    Vector perms = new Vector();
    Resource resource = new Resource("*", "*", this.resourceType);
    Permission per = new PermissionImpl(resource, operations);
    perms.add(per);
    // Any role other than "admin" is bound to the guest role id, so a role named "editor" gets the
    // guest principal.
    String roleId = role.equals("admin") ? adminRoleId : guestRoleId;
    Principal principal = new PrincipalImpl(roleId);
    return new ACLEntryImpl(principal, perms);
  }
  
  public PermissionSet generatePermissionSet()
  {
    String guid = GUIDGenerator.generateGUID("PS");

    // create the permission set and add the ACL entries to it
    PermissionSet ps = new PermissionSet(owner, psName, guid);
    Map roleVsRoleId = new HashMap(2);
    roleVsRoleId.put("admin", PermissionsGenerator.adminRoleId);
    roleVsRoleId.put("guest", PermissionsGenerator.guestRoleId);
    ps.setRoleVsRoleId(roleVsRoleId);
    
    Iterator it = rolesVsAccessType.entrySet().iterator();
    while(it.hasNext())
    {
      Map.Entry entry = (Map.Entry) it.next();
      String role = (String) entry.getKey();
      String operations = (String) entry.getValue();
      AclEntry aclentry = createEntryForRole(role, operations);
      try
      {
        // An entry that the set rejects is printed and skipped, and the set is still returned with
        // the remaining entries.
        ps.addEntry(owner, aclentry);
      } 
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    return ps;
  }

  public void setPermissionSetName(String nameOfPermissionSet)
  {
    this.psName = nameOfPermissionSet;
  }
  
  private Principal owner;
  private String resourceType;
  private List resources = new ArrayList();
  /**
   * Name used when setPermissionSetName has not been called.
   */
  private String psName = "Global_PermissionSetqrpermissions";
  private Map rolesVsAccessType = new HashMap(2);

  private String[] projectnames;
}
