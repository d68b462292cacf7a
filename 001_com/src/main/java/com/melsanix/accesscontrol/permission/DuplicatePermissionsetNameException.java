/*
 * Checked exception, declared by addPermissionSet, that carries only an optional message.
 */
package com.melsanix.accesscontrol.permission;

public class DuplicatePermissionsetNameException extends Exception {
    public DuplicatePermissionsetNameException() {
    }

    public DuplicatePermissionsetNameException(String message) {
        super(message);
    }
}
