/*
 * Provides one addition operator for each numeric value type and for dates, chosen by type code
 * through getOperator. Each operator reads the two Value operands, adds them in the arithmetic of
 * its type and stores the sum with a type code in the MutableValue2 result. Operands that are not
 * both Numbers give zero, or null for dates, instead of an error.
 */
package com.melsanix.qrules.network1;

import java.util.Date;

/**
 * Addition operators for each numeric type, and for a date plus a relative time.
 */
public class ArithmeticAddOperators {
  /**
   * Each operator is stateless and created once, so every getOperator call for a type returns the
   * same shared instance.
   */
  private static final ShortAddition shortAddition = new ShortAddition();
  private static final ByteAddition byteAddition = new ByteAddition();
  private static final IntAddition intAddition = new IntAddition();
  private static final LongAddition longAddition = new LongAddition();
  private static final FloatAddition floatAddition = new FloatAddition();
  private static final DoubleAddition doubleAddition = new DoubleAddition();
  private static final DateAddition dateAddition = new DateAddition();

  /**
   * The private constructor leaves the static getOperator as the only way in; no instances can be
   * made.
   */
  private ArithmeticAddOperators() {
    super();
  }

  /**
   * Maps a BvValueTypes code to its shared operator; any code not listed in the switch throws
   * IllegalArgumentException.
   */
  public static Operator getOperator(int type) {
    Operator retVal = null;
    switch (type) {
    case BvValueTypes.SHORT_TYPE:
      retVal = ArithmeticAddOperators.shortAddition;
      break;
    case BvValueTypes.BYTE_TYPE:
      retVal = ArithmeticAddOperators.byteAddition;
      break;
    case BvValueTypes.INT_TYPE:
      retVal = ArithmeticAddOperators.intAddition;
      break;
    case BvValueTypes.LONG_TYPE:
      retVal = ArithmeticAddOperators.longAddition;
      break;
    case BvValueTypes.FLOAT_TYPE:
      retVal = ArithmeticAddOperators.floatAddition;
      break;
    case BvValueTypes.DOUBLE_TYPE:
      retVal = ArithmeticAddOperators.doubleAddition;
      break;
    case BvValueTypes.DATE_TYPE:
      retVal = ArithmeticAddOperators.dateAddition;
      break;
    default:
      throw new IllegalArgumentException("Not a numeric type: " + type);
    }
    return retVal;
  }

  private static class ShortAddition extends Operator {
    ShortAddition() {
    }

    /**
     * The operands are read as short and the result is an int.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      // If either operand holds null or a non-Number, val stays 0 and 0 is stored.
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Both operands are narrowed to short before the int addition, so 30000 + 30000 gives
        // 60000 without wrapping, while an operand of 40000 is first read as -25536.
        val = ((Number) v1.fData).shortValue() + ((Number) v2.fData).shortValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class ByteAddition extends Operator {
    ByteAddition() {
    }

    /**
     * The operands are read as byte and the result is an int.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Narrowing to byte means 300 is read as 44, while 100 + 100 gives 200 because the sum is
        // an int.
        val = ((Number) v1.fData).byteValue() + ((Number) v2.fData).byteValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class IntAddition extends Operator {
    IntAddition() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      // Operands are truncated by intValue, so 2.9 becomes 2, and sums past the int range wrap, as
      // Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).intValue() + ((Number) v2.fData).intValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class LongAddition extends Operator {
    LongAddition() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      long val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // longValue truncates fractions, so 2.9 + 1 gives 3.
        val = ((Number) v1.fData).longValue() + ((Number) v2.fData).longValue();
      }
      result.setDataAndType(new Long(val), 4);
    }
  }

  private static class FloatAddition extends Operator {
    FloatAddition() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      float val = (float) 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Both operands are read as float, so a Double or Long operand may lose precision before
        // the add.
        val = ((Number) v1.fData).floatValue() + ((Number) v2.fData).floatValue();
      }
      result.setDataAndType(new Float(val), 5);
    }
  }

  private static class DoubleAddition extends Operator {
    DoubleAddition() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      double val = 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).doubleValue() + ((Number) v2.fData).doubleValue();
      }
      result.setDataAndType(new Double(val), 6);
    }
  }

  private static class DateAddition extends Operator {
    DateAddition() {
    }

    /**
     * The relative time is given in milliseconds, as the parse tree builder reads it, on either
     * side of the date; any other pair of operands gives null.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      Date val = null;
      if (v1.fData instanceof Date && v2.fData instanceof Number) {
        // The Number is added as milliseconds to the epoch time of the Date, so a Date plus 60000
        // is one minute later.
        val = new Date(((Date) v1.fData).getTime() + ((Number) v2.fData).longValue());
      } else if (v1.fData instanceof Number && v2.fData instanceof Date) {
        val = new Date(((Number) v1.fData).longValue() + ((Date) v2.fData).getTime());
      }
      result.setDataAndType(val, 9);
    }
  }
}
