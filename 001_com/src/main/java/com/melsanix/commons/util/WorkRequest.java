package com.melsanix.commons.util;

/**
 * The work that a {@link WorkThread} runs.
 */
public interface WorkRequest {

    /**
     * Declares no checked exceptions, so implementations must handle their own.
     */
    public void run();
}
