/*
 * Checks the operators OperationFactory returns for an operator code and two operand type codes.
 * Each case applies the operator to two Values and checks both the data and the type code it
 * writes into a MutableValue2. Type codes are paired with the Java type of each operand, and
 * results show which type the operator chose.
 */
package com.melsanix.qrules.network1;

import java.util.Date;

import junit.framework.TestCase;

/**
 * Arithmetic and null-check operators as the parse tree builder obtains them from
 * OperationFactory (operator codes 14 "+", 15 "-", 16 "*", 4 "=").
 */
public class OperationFactoryArithmeticTest extends TestCase {

    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 milliseconds, held as a long to match the type-4
     * operand.
     */
    private static final long TWO_DAYS = 2L * 24 * 60 * 60 * 1000;

    /**
     * The operator is chosen from the operator code and both operands' type codes; the result
     * starts with null data and UNKNOWN_TYPE, so the type asserted afterwards comes from the
     * operator.
     */
    private static Value apply(int operator, Value v1, Value v2) {
        Operator op = OperationFactory.createOperator(operator, v1.fType, v2.fType);
        MutableValue2 result = new MutableValue2(null, BvValueTypes.UNKNOWN_TYPE);
        op.operateOn(v1, v2, result);
        return result;
    }

    /**
     * Data are compared with equals, so the wrapper class must match too, for example Integer
     * rather than Short.
     */
    private static void assertResult(Object expected, int expectedType, Value actual) {
        assertEquals(expected, actual.fData);
        assertEquals(expectedType, actual.fType);
    }

    public void testAddSubtractMultiplyOnEachNumericType() {
        // short and byte operands give an int result
        Value s7 = new Value(new Short((short) 7), 0), s3 = new Value(new Short((short) 3), 0);
        // 7 + 3 = 10, 7 - 3 = 4 and 7 * 3 = 21, each an Integer with type 2.
        assertResult(new Integer(10), 2, apply(14, s7, s3));
        assertResult(new Integer(4), 2, apply(15, s7, s3));
        assertResult(new Integer(21), 2, apply(16, s7, s3));

        Value b7 = new Value(new Byte((byte) 7), 1), b3 = new Value(new Byte((byte) 3), 1);
        assertResult(new Integer(10), 2, apply(14, b7, b3));
        assertResult(new Integer(4), 2, apply(15, b7, b3));
        assertResult(new Integer(21), 2, apply(16, b7, b3));

        Value i7 = new Value(new Integer(7), 2), i3 = new Value(new Integer(3), 2);
        assertResult(new Integer(10), 2, apply(14, i7, i3));
        assertResult(new Integer(4), 2, apply(15, i7, i3));
        assertResult(new Integer(21), 2, apply(16, i7, i3));

        // 7,000,000,000 is outside the int range, so only the long path gives 7,000,000,003,
        // 6,999,999,997 and 21,000,000,000.
        Value l7 = new Value(new Long(7000000000L), 4), l3 = new Value(new Long(3), 4);
        assertResult(new Long(7000000003L), 4, apply(14, l7, l3));
        assertResult(new Long(6999999997L), 4, apply(15, l7, l3));
        assertResult(new Long(21000000000L), 4, apply(16, l7, l3));

        Value f7 = new Value(new Float(7.5f), 5), f3 = new Value(new Float(3f), 5);
        // 7.5 and 3 are exact in binary, so 10.5, 4.5 and 22.5 compare equal without tolerance.
        assertResult(new Float(10.5f), 5, apply(14, f7, f3));
        assertResult(new Float(4.5f), 5, apply(15, f7, f3));
        assertResult(new Float(22.5f), 5, apply(16, f7, f3));

        Value d7 = new Value(new Double(7.5), 6), d3 = new Value(new Double(3), 6);
        assertResult(new Double(10.5), 6, apply(14, d7, d3));
        assertResult(new Double(4.5), 6, apply(15, d7, d3));
        assertResult(new Double(22.5), 6, apply(16, d7, d3));

        // mixed types are computed in the wider type, whichever side it is on
        assertResult(new Double(10.5), 6, apply(14, i7, new Value(new Double(3.5), 6)));
        // 7,000,000,000 - 7 = 6,999,999,993 as a long, the wider type on the left.
        assertResult(new Long(6999999993L), 4, apply(15, l7, i7));
        // 7 * 7.5 = 52.5 as a double, whichever side holds the double.
        assertResult(new Double(52.5), 6, apply(16, i7, d7));
    }

    public void testDatePlusAndMinusRelativeTime() {
        // the parse tree builder turns a relative time such as "2d" into milliseconds (type 4)
        Date date = new Date(1000000000000L);
        Value dateValue = new Value(date, 9);
        Value twoDays = new Value(new Long(TWO_DAYS), 4);

        assertResult(new Date(date.getTime() + TWO_DAYS), 9, apply(14, dateValue, twoDays));
        assertResult(new Date(date.getTime() - TWO_DAYS), 9, apply(15, dateValue, twoDays));
        // Relative time on the left of "+" gives the same date as on the right.
        assertResult(new Date(date.getTime() + TWO_DAYS), 9, apply(14, twoDays, dateValue));
    }

    public void testNullLiteralOnTheLeftChecksTheRightValue() {
        // A value with null data and type 12 stands on the left of "=" as a null literal.
        Value nullLiteral = new Value(null, 12);
        // "=" yields TRUE with type 3 when the right data is null and FALSE for "x".
        assertResult(Boolean.TRUE, 3, apply(4, nullLiteral, new Value(null, 7)));
        assertResult(Boolean.FALSE, 3, apply(4, nullLiteral, new Value("x", 7)));
    }
}
