/*
 * Unchecked exception that can wrap another exception, reusing its message and keeping it for
 * getRootException.
 */
package com.melsanix.accesscontrol.permission;

public class AccessNotSpecifiedException extends RuntimeException {

    protected Exception root;

    public AccessNotSpecifiedException() {
    }


    public AccessNotSpecifiedException(Exception exception) {
        super(exception.getMessage());
        this.root = exception;
    }

    public AccessNotSpecifiedException(String message) {
        super(message);
    }

    /**
     * Null unless built from an exception.
     */
    public Exception getRootException() {
        return root;
    }
}
