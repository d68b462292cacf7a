package com.melsanix.commons.logging.impl;

import com.melsanix.commons.logging.Logger;
import com.melsanix.commons.logging.LoggerFactory;

/**
 * LoggerFactory that always returns a DummyLoggerInstance that actually dumps
 * to stdout
 * 
 */
public class DummyLoggerFactory implements LoggerFactory {

    /**
     * always returns a new DummyLoggerInstance that dumps to stdout
     */
    
    public Logger makeNewLoggerInstance(String name) {
        // Each call returns a fresh printing logger, and the name is not used.
        return new DummyLogger(true);
    }

}
