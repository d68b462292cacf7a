package com.melsanix.qrules.engine;

/**
 * Thrown when a requested project does not exist.
 *
 */
public class NoSuchProjectException extends java.lang.Exception {

    /**
     * Creates a new NoSuchProjectException.
     */
    public NoSuchProjectException() {
        // No message; getMessage returns null.
        super();
    }

    /**
     * Creates a new NoSuchProjectException with a message.
     *
     * @param message The exception message.
     */
    public NoSuchProjectException(String message) {
        // The message usually names the missing project.
        super(message);
    }
}
