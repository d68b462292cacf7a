/*
 * Implements the project Logger interface by writing messages, and the stack traces of any
 * throwables, to System.out. A flag set at construction decides whether debug, info and warn
 * print. Error and fatal print whatever the flag says. The enablement checks and the property
 * calls do not look at the flag.
 */
package com.melsanix.commons.logging.impl;

import com.melsanix.commons.logging.Logger;

/**
 * This is a dummy logger which dumps log statements to stdout.
 * 
 * @see DummyLoggerFactory
 */
public class DummyLogger implements com.melsanix.commons.logging.Logger {

    /**
     * When false, debug, info and warn calls are dropped. It is set once in the constructor and
     * never changed.
     */
    private boolean fPrintToSystemOut;

    /**
     * Default constructor. set to print to stdout by default.
     * 
     */
    public DummyLogger() {
        this(true);
    }

    /**
     * Allows the logger to be initialized with the intention of the print to
     * stdout
     * 
     * @param printToSystemOut
     */
    public DummyLogger(boolean printToSystemOut) {
        fPrintToSystemOut = printToSystemOut;
    }

    
    /**
     * println(Object) prints a null message as "null".
     */
    public void debug(Object message) {
        if (fPrintToSystemOut) {
            System.out.println(message);
        }
    }

    
    public void debug(Object message, Throwable throwable) {
        if (fPrintToSystemOut) {
            System.out.println(message);
            // The trace goes to System.out right after the message, so both stay in order on one
            // stream.
            throwable.printStackTrace(System.out);
        }
    }

    
    /**
     * Printed without checking fPrintToSystemOut, so errors appear even on a logger built with
     * false.
     */
    public void error(Object message) {
        System.out.println(message);
    }

    
    public void error(Object message, Throwable throwable) {
        System.out.println(message);
        throwable.printStackTrace(System.out);
    }

    
    public void fatal(Object message) {
        System.out.println(message);
    }

    
    public void fatal(Object message, Throwable throwable) {
        System.out.println(message);
        throwable.printStackTrace(System.out);
    }

    
    public void info(Object message) {
        if (fPrintToSystemOut) {
            System.out.println(message);
        }
    }

    
    public void info(Object message, Throwable throwable) {
        if (fPrintToSystemOut) {
            System.out.println(message);
            throwable.printStackTrace(System.out);
        }
    }

    
    /**
     * Returns true whatever fPrintToSystemOut holds.
     */
    public boolean isDebugEnabled() {
        return true;
    }

    
    public boolean isInfoEnabled() {
        return true;
    }

    
    /**
     * No-op: properties are not stored, and messages never include them.
     */
    public void put(String property, Object val) {
    }

    
    public void remove(String property) {
    }

    
    public void warn(Object message) {
        if (fPrintToSystemOut) {
            System.out.println(message);
        }
    }

    
    public void warn(Object message, Throwable throwable) {
        if (fPrintToSystemOut) {
            System.out.println(message);
            throwable.printStackTrace(System.out);
        }
    }

}
