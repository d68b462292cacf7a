package com.melsanix.commons.logging;

/**
 * A logger as handed out by {@link LogManager}. Implemented by
 * {@link com.melsanix.commons.logging.impl.DummyLogger} and
 * {@link com.melsanix.commons.logging.impl.Log4jLoggerAdapter}.
 */
public interface Logger {

    /**
     * Each level has a second form that logs a throwable with the message.
     */
    public void debug(Object message);

    public void debug(Object message, Throwable throwable);

    public void info(Object message);

    public void info(Object message, Throwable throwable);

    public void warn(Object message);

    public void warn(Object message, Throwable throwable);

    public void error(Object message);

    public void error(Object message, Throwable throwable);

    public void fatal(Object message);

    public void fatal(Object message, Throwable throwable);

    /**
     * Lets callers skip building a costly message when debug output is off.
     */
    public boolean isDebugEnabled();

    /**
     * Lets callers skip building a costly message when info output is off.
     */
    public boolean isInfoEnabled();

    /**
     * Puts a property into the mapped diagnostic context.
     */
    public void put(String property, Object val);

    /**
     * Removes a property from the mapped diagnostic context.
     */
    public void remove(String property);
}
