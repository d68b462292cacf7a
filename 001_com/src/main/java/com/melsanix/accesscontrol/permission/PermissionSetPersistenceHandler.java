package com.melsanix.accesscontrol.permission;

import java.io.Serializable;

/**
 * Serializable so a handler can travel with objects that hold it. Each operation has a supports
 * flag; callers should check it, since unsupported operations throw UnsupportedOperationException.
 * No delete method is declared despite supportDeletePermissionSet.
 */
public interface PermissionSetPersistenceHandler extends Serializable {
    /**
     * Returns <code>true</code> if the handler supports the listPermissionSetNames method.
     */
    boolean supportsListPermissionSetNames();

    /**
     * Returns <code>true</code> if the handler supports the addPermissionSet method.
     */
    boolean supportsAddPermissionSet();

    /**
     * Returns <code>true</code> if the handler supports the getPermissionSet method.
     */
    boolean supportsGetPermissionSet();

    /**
     * Returns <code>true</code> if the handler supports the updatePermissionSet method.
     */
    boolean supportsUpdatePermissionSet();

    /**
     * Returns <code>true</code> if the handler supports the deletePermissionSet method.
     */
    boolean supportDeletePermissionSet();

    /**
     * List all permissionset names
     *
     */
    String[] listPermissionSetNames() throws PermissionSetException, UnsupportedOperationException;

    /**
     * Add new permissionSet
     *
     */
    void addPermissionSet(AbstractPermissionSet permissionSet) throws DuplicatePermissionsetNameException, PermissionSetException, UnsupportedOperationException;

    /**
     * Retrieve permissionSet
     *
     */
    AbstractPermissionSet getPermissionSet(String permissionsetName) throws NoSuchPermissionSetException, PermissionSetException, UnsupportedOperationException;

    /**
     * Update an existing permissionset
     *
     */
    void updatePermissionSet(AbstractPermissionSet permissionSet) throws NoSuchPermissionSetException, PermissionSetException, UnsupportedOperationException;
}
