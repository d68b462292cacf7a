package com.melsanix.qrules.engine;

/**
 * DebugLogger
 *
 * Defines an interface that allows tracing of statements to a logger instance.
 * This interface SHOULD be implemented for each specific Engine Runtime.
 *
 */

public interface DebugLogger {

    /**
     * Adds a new message to be written to the trace output.
     *
     * @param messageType The type of the message.
     * @param message The text of the message.
     */
    public void addTraceMessage( String messageType, String message );
}
