package com.melsanix.qrules.engine;

/**
 * Thrown, while adding a ruleset with duplicate Name in the repository.
 *
 */
public class DuplicateRulesetNameException extends java.lang.Exception {

    /**
     * Creates a new DuplicateRulesetNameException.
     */
    public DuplicateRulesetNameException() {
        // No message; getMessage returns null.
        super();
    }

    /**
     * Creates a new DuplicateRulesetNameException with a message.
     *
     * @param message The exception message.
     */
    public DuplicateRulesetNameException(String message) {
        // The message usually names the ruleset that already exists.
        super(message);
    }
}
