package com.melsanix.commons.util;

import java.util.EventListener;

/**
 * For listening to events from a WorkThread so that the event driven thread can
 * keep track of progress
 * 
 * 
 */
public interface WorkThreadProgressListener extends java.util.EventListener {
    /**
     * Notifies about a change in progress of a WorkThread
     * 
     * @param workThread
     */
    void progressUpdate(WorkThread workThread);

    /**
     * Notifies about a change in a WorkThread's status message
     */
    void statusUpdate(WorkThread workThread);
}
