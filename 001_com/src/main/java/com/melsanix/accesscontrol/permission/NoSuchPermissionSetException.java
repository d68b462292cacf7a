/*
 * Checked exception, declared by getPermissionSet and updatePermissionSet, with an optional
 * message.
 */
package com.melsanix.accesscontrol.permission;

public class NoSuchPermissionSetException extends Exception {
    public NoSuchPermissionSetException() {
    }

    public NoSuchPermissionSetException(String message) {
        super(message);
    }
}
