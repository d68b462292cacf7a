package com.melsanix.qrules.engine;

/**
 * Thrown, while adding a project with duplicate Name in the repository.
 *
 */
public class DuplicateProjectNameException extends java.lang.Exception {

    /**
     * Creates a new DuplicateProjectNameException.
     */
    public DuplicateProjectNameException() {
        // No message; getMessage returns null.
        super();
    }

    /**
     * Creates a new DuplicateProjectNameException with a message.
     *
     * @param message The exception message.
     */
    public DuplicateProjectNameException(String message) {
        // The message usually names the project that already exists.
        super(message);
    }
}
