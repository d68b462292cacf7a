/*
 * Checks that LogManager gives a Log4j adapter when Log4j is present, and the same logger for a
 * class and for its name.
 */
package com.melsanix.commons.logging;

import junit.framework.TestCase;

import com.melsanix.commons.logging.impl.Log4jLoggerAdapter;

public class LogManagerTest extends TestCase {

    public void testLog4jIsChosenWhenOnTheClassPathAndLoggersAreCached() {
        Logger logger = LogManager.getLogger(LogManagerTest.class);
        assertTrue(logger instanceof Log4jLoggerAdapter);
        assertSame(logger, LogManager.getLogger(LogManagerTest.class.getName()));
    }
}
