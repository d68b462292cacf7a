/*
 * Checked exception that adds nothing beyond an optional message.
 */
package com.melsanix.accesscontrol.permission;

public class PermissionSetEditingException extends Exception {
    public PermissionSetEditingException() {
    }

    public PermissionSetEditingException(String message) {
        super(message);
    }
}
