package com.melsanix.commons.logging.impl;

import com.melsanix.commons.logging.Logger;
import com.melsanix.commons.logging.LoggerFactory;

/**
 * Note! <br />
 * This class assumes that the log4j classes are available on the current
 * classpath.
 */
public class Log4jLoggerFactory implements LoggerFactory {

    /**
     * Returns a new log4j.logger instance with the Logger.getLogger method
     */
    
    public Logger makeNewLoggerInstance(String name) {
        // log4j hands back the same logger for the same name, so adapters built for one name share
        // their level and appenders.
        return new Log4jLoggerAdapter(org.apache.log4j.Logger.getLogger(name));
    }

}
