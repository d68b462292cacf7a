package com.melsanix.qrules.network1;

import java.sql.Types;

import junit.framework.TestCase;

/**
 * Type codes of the new network for SQL column types.
 */
public class BvValueTypesTest extends TestCase {

    public void testDoublePrecisionFloatAndSinglePrecisionReal() {
        assertEquals(BvValueTypes.DOUBLE_TYPE, BvValueTypes.fromSqlType(Types.FLOAT));
        assertEquals(BvValueTypes.DOUBLE_TYPE, BvValueTypes.fromSqlType(Types.DOUBLE));
        assertEquals(BvValueTypes.FLOAT_TYPE, BvValueTypes.fromSqlType(Types.REAL));
    }
}
