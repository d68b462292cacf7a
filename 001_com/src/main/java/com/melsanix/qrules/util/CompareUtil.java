package com.melsanix.qrules.util;

/**
 * Utility methods for comparing numbers and objects.  Numbers are compared
 * through Comparable where possible; numbers of types that cannot be compared
 * with each other (e.g. a java.math.BigDecimal with a java.math.BigInteger)
 * are compared by their doubleValue.
 */
public class CompareUtil {
    /**
     * Compares two numbers.  A Comparable comparison is attempted first.  In
     * case it fails with a ClassCastException, the doubleValues of both
     * numbers are compared instead.
     * @param obj1 the first object that has to be compared.
     * @param obj2 the second object to be compared.
     * @return negative, zero or positive values if obj1 is less than, equals or
     * greater than obj2.
     */
    public static int compare(final Number obj1, final Number obj2) {
        // Same-typed numbers such as two Integers compare exactly through compareTo.
        try {
            return ((Comparable)obj1).compareTo(obj2);
        } catch (ClassCastException exe) {
            //The numbers cannot be compared directly; fall back to
            //comparing their double values.
        }

        // Comparing as doubles loses precision for large longs or BigDecimals. NaN is never equal
        // and is never less, so it compares as greater.
        double obj1Double = obj1.doubleValue();
        double obj2Double = obj2.doubleValue();

        if (obj1Double == obj2Double) {
            return 0;
        }
        else {
            return (obj1Double < obj2Double) ? -1 : 1;
        }
    }

    /**
     * This method compares both objects given to it for equality.  Both objects
     * are just compared.  In case both of them are null, then they are equal.
     * In case one of them is null and other is not, they are not equal.  This
     * method doesn't try to do casting or anything...
     * @return boolean value which tells if both are equal.
     */
    public static boolean compareObjects(Object obj1, Object obj2) {
        // Equality is decided by obj1.equals, so an Integer 1 and a Long 1 are not equal.
        if (obj1 == null && obj2 == null) {
            return true;
        } else if (obj1 == null || obj2 == null) {
            return false;
        } else if (obj1.equals(obj2)) {
            return true;
        }
        return false;
    }
}
