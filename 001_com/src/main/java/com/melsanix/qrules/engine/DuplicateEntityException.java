package com.melsanix.qrules.engine;

/**
 * Thrown, while adding an object with duplicate guid into the repository.
 *
 */
public class DuplicateEntityException extends java.lang.Exception {

    /**
     * Creates a new DuplicateEntityException.
     */
    public DuplicateEntityException() {
        // No message; getMessage returns null.
        super();
    }

    /**
     * Creates a new DuplicateEntityException with a message.
     *
     * @param message The exception message.
     */
    public DuplicateEntityException(String message) {
        // The message usually names the guid that was already in the repository.
        super(message);
    }
}
