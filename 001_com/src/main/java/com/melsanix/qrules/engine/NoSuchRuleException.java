package com.melsanix.qrules.engine;

/**
 * Thrown when a requested ruleset does not exist.
 *
 */
public class NoSuchRuleException extends java.lang.Exception {

    /**
     * Creates a new NoSuchRuleException.
     */
    public NoSuchRuleException() {
        // No message; getMessage returns null.
        super();
    }

    /**
     * Creates a new NoSuchRuleException with a message.
     *
     * @param message The exception message.
     */
    public NoSuchRuleException(String message) {
        // The message usually names the missing ruleset.
        super(message);
    }
}
