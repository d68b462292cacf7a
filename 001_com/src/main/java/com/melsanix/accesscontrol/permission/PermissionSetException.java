/*
 * Checked counterpart of AccessNotSpecifiedException: it can wrap another exception, copying its
 * message and keeping it for getRootException.
 */
package com.melsanix.accesscontrol.permission;

public class PermissionSetException extends Exception {

    protected Exception root;

    public PermissionSetException() {
    }

    public PermissionSetException(Exception exception) {
        super(exception.getMessage());
        this.root = exception;
    }

    public PermissionSetException(String message) {
        super(message);
    }

    public Exception getRootException() {
        return root;
    }
}
