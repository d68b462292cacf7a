/*
 * Creates the Logger that LogManager caches under each name.
 */
package com.melsanix.commons.logging;

public interface LoggerFactory {
    public Logger makeNewLoggerInstance(String name);
}
