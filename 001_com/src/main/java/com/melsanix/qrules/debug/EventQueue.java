package com.melsanix.qrules.debug;

import java.util.List;

/**
 * Represents a queue of debug events
 *
 * <p>
 * This is an internal interface, and it is <b>NOT</b> required to be publicly implemented.
 * </p>
 */
public interface EventQueue
{
    public List getAllEvents();
    /**
     * The int argument is an event type code, such as Event.BREAKPOINT.
     */
    public List getAllEvents(int eventType);
}
