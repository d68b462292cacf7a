/*
 * Adapts a log4j Logger to the project Logger interface by forwarding each level call, with or
 * without a throwable, to the wrapped instance. Level checks are answered by log4j, so they follow
 * the log4j configuration for that logger's name. The put and remove calls bypass the wrapped
 * logger and write to log4j's MDC, which is kept per thread rather than per logger.
 */
package com.melsanix.commons.logging.impl;

import com.melsanix.commons.logging.Logger;

import org.apache.log4j.Category;
import org.apache.log4j.MDC;

/**
 * Note! <br />
 * This class assumes that the log4j classes are available on the current
 * classpath.
 */
public class Log4jLoggerAdapter implements Logger {

    /**
     * Set once in the constructor and never null afterwards, so no method needs its own null
     * check.
     */
    private org.apache.log4j.Logger fLog4jDelegate;

    /**
     * Sets the log4j Logger to delegate calls to
     * 
     * @param log4jDelegate
     */
    public Log4jLoggerAdapter(org.apache.log4j.Logger log4jDelegate) {
        super();
        if (log4jDelegate == null) {
            throw new IllegalArgumentException("Cannot set a null delegate");
        }
        fLog4jDelegate = log4jDelegate;
    }

    
    /**
     * log4j's Logger extends Category, so this cast always succeeds and the call reaches
     * Category's level method.
     */
    public void debug(Object message) {
        ((Category) fLog4jDelegate).debug(message);
    }

    
    public void debug(Object message, Throwable throwable) {
        ((Category) fLog4jDelegate).debug(message, throwable);
    }

    
    public void error(Object message) {
        ((Category) fLog4jDelegate).error(message);
    }

    
    public void error(Object message, Throwable throwable) {
        ((Category) fLog4jDelegate).error(message, throwable);
    }

    
    public void fatal(Object message) {
        ((Category) fLog4jDelegate).fatal(message);
    }

    
    public void fatal(Object message, Throwable throwable) {
        ((Category) fLog4jDelegate).fatal(message, throwable);
    }

    
    public void info(Object message) {
        ((Category) fLog4jDelegate).info(message);
    }

    
    public void info(Object message, Throwable throwable) {
        ((Category) fLog4jDelegate).info(message, throwable);
    }

    
    public boolean isDebugEnabled() {
        return ((Category) fLog4jDelegate).isDebugEnabled();
    }

    
    public boolean isInfoEnabled() {
        return ((Category) fLog4jDelegate).isInfoEnabled();
    }

    
    /**
     * The value is visible to every logger on the calling thread, not just this one, until it is
     * removed.
     */
    public void put(String property, Object val) {
        MDC.put(property, val);
    }

    
    public void remove(String property) {
        MDC.remove(property);
    }

    
    public void warn(Object message) {
        ((Category) fLog4jDelegate).warn(message);
    }

    
    public void warn(Object message, Throwable throwable) {
        ((Category) fLog4jDelegate).warn(message, throwable);
    }

}
