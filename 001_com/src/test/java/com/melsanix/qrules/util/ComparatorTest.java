/*
 * Checks the comparators that Comparator.getComparator hands out by name, each applied to a left
 * and a right Value. The tests pin down how equality treats a "*" wildcard, a null value and
 * operands of mixed type: numbers, booleans and dates given as text. They also cover membership in
 * a MultipleValue, and show that ordering comparisons read text as the other operand's type on
 * either side and refuse a null operand.
 */
package com.melsanix.qrules.util;

import java.util.Arrays;

import junit.framework.TestCase;

public class ComparatorTest extends TestCase {

    /**
     * Looks the comparator up by its name constant on every call, so each assertion also exercises
     * that lookup.
     */
    private static boolean call(String comparator, Value left, Value right) throws Exception {
        return Comparator.getComparator(comparator).call(left, right);
    }

    public void testEqualsWithWildcardNullAndTypes() throws Exception {
        // The cast selects the Object overload of the Value constructor, so the null is not taken
        // as any other parameter type.
        Value nothing = new Value((Object) null);
        // "*" matches on either side. A null left side equals "*" or the text "null" but no other
        // text, and a number never equals null, which NOT_EQUALS answers the opposite way.
        assertTrue(call(Comparator.EQUALS, new Value("*"), new Value(new Integer(5))));
        assertTrue(call(Comparator.EQUALS, nothing, new Value("*")));
        assertTrue(call(Comparator.EQUALS, nothing, new Value("null")));
        assertFalse(call(Comparator.EQUALS, nothing, new Value("abc")));
        assertFalse(call(Comparator.EQUALS, new Value(new Integer(5)), nothing));
        assertTrue(call(Comparator.NOT_EQUALS, new Value(new Integer(5)), nothing));

        // Text is read as the other side's type: "5" equals both Integer 5 and Long 5, a Double
        // 5.5 does not equal "5", and "true" and "false" compare as booleans.
        assertTrue(call(Comparator.EQUALS, new Value(new Integer(5)), new Value("5")));
        assertTrue(call(Comparator.EQUALS, new Value("5"), new Value(new Long(5))));
        assertFalse(call(Comparator.EQUALS, new Value(new Double(5.5)), new Value("5")));
        assertTrue(call(Comparator.EQUALS, new Value(true), new Value("true")));
        assertFalse(call(Comparator.EQUALS, new Value("false"), new Value(true)));
        // clear() drops the current time of day, so the Date is midnight and can equal the
        // time-less text form of the same day.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(2003, java.util.Calendar.APRIL, 9);
        assertTrue(call(Comparator.EQUALS, new Value(day.getTime()), new Value("Apr 9,2003")));
        assertFalse(call(Comparator.EQUALS, new Value("2003-04-10"), new Value(day.getTime())));
        assertTrue(call(Comparator.EQUALS, new Value("abc"), new Value("abc")));
        assertFalse(call(Comparator.EQUALS, new Value("abc"), new Value("abd")));
        // BELONGS_TO holds when the left value is one of the MultipleValue's members, and
        // DOES_NOT_BELONG_TO gives the opposite answer for the same pair.
        assertTrue(call(Comparator.BELONGS_TO, new Value("b"),
                new MultipleValue(Arrays.asList(new Value[] {new Value("a"), new Value("b")}))));
        assertFalse(call(Comparator.DOES_NOT_BELONG_TO, new Value("b"),
                new MultipleValue(Arrays.asList(new Value[] {new Value("a"), new Value("b")}))));
    }

    public void testOrderingComparators() throws Exception {
        Value five = new Value(new Integer(5));
        // With the number on the left, the text is read as a number: 5 > 4 holds, 5 > 5 does not,
        // and 5 >= 5 holds.
        assertTrue(call(Comparator.GREATER_THAN, five, new Value("4")));
        assertFalse(call(Comparator.GREATER_THAN, five, new Value("5")));
        assertTrue(call(Comparator.GREATER_THAN_EQUALS, five, new Value("5")));
        assertFalse(call(Comparator.GREATER_THAN_EQUALS, five, new Value("6")));
        assertTrue(call(Comparator.LESS_THAN_EQUALS, five, new Value("5")));
        // Two strings are ordered as text.
        assertTrue(call(Comparator.GREATER_THAN, new Value("b"), new Value("a")));
        // An ordering comparison against null must throw NullValueComparitionNotSupportedException
        // rather than return false.
        try {
            call(Comparator.GREATER_THAN, five, new Value((Object) null));
            fail("compared with null");
        } catch (NullValueComparitionNotSupportedException expected) {
        }
    }

    /**
     * Mirrors the coercion with the number on the right. "12" > 5 holds here, although as text
     * "12" sorts before "5", so the text must be converted to a number.
     */
    public void testOrderingWithTheNumberOnTheRight() throws Exception {
        Value five = new Value(new Integer(5));
        assertTrue(call(Comparator.GREATER_THAN, new Value("12"), five));
        assertFalse(call(Comparator.GREATER_THAN, new Value("4"), five));
        assertTrue(call(Comparator.LESS_THAN, new Value("4"), five));
        assertFalse(call(Comparator.LESS_THAN, new Value("12"), five));
        assertTrue(call(Comparator.GREATER_THAN_EQUALS, new Value("5"), five));
        assertTrue(call(Comparator.LESS_THAN_EQUALS, new Value("5"), five));
    }
}
