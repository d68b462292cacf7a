package com.melsanix.qrules.engine;

/**
 * The RuleAdminServer interface contains the methods that must be implemented
 * by a CORBA, RMI or other Admin Server.
 *
 *
 * <p><b>NOTE:</b><i> This interface is for use with runtimes supporting a Java Rules Engine Runtime only.</i>
 */
public interface RuleAdminServer {

    /**
     * Returns true if this server is running; otherwise, returns false.
     */
    boolean isRunning();

    /**
     * Attempts to start this server instance.
     * @throws RuleAdminServerException If the attempt was unsuccessful.
     */
    void start() throws RuleAdminServerException;

    /**
     * Attempts to stop this server instance.
     * @throws RuleAdminServerException If the attempt was unsuccessful.
     */
    void stop() throws RuleAdminServerException;
}
