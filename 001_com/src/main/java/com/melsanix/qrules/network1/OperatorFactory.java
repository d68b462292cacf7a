/*
 * Maps a type code to a shared subtraction operator that computes the first operand minus the
 * second and writes the boxed difference with a fixed type code into the caller's mutable result.
 * The numeric operators give zero when either operand is not a Number; the date operator shifts a
 * Date back by a number of milliseconds.
 */
package com.melsanix.qrules.network1;

import java.util.Date;

/**
 * Subtraction operators for each numeric type, and for a date minus a relative time.
 */
public class OperatorFactory {
  /**
   * Each operator is built once and handed out on every call; none holds fields, so the shared
   * instances carry nothing from one subtraction to the next.
   */
  private static final ShortSubtraction shortSubtraction = new ShortSubtraction();
  private static final ByteSubtraction byteSubtraction = new ByteSubtraction();
  private static final IntSubtraction intSubtraction = new IntSubtraction();
  private static final LongSubtraction longSubtraction = new LongSubtraction();
  private static final FloatSubtraction floatSubtraction = new FloatSubtraction();
  private static final DoubleSubtraction doubleSubtraction = new DoubleSubtraction();
  private static final DateSubtraction dateSubtraction = new DateSubtraction();

  private OperatorFactory() {
    super();
  }

  /**
   * Any type code other than the six numeric ones and the date one throws
   * IllegalArgumentException.
   */
  public static Operator getOperator(int type) {
    Operator retVal = null;
    switch (type) {
    case BvValueTypes.SHORT_TYPE:
      retVal = OperatorFactory.shortSubtraction;
      break;
    case BvValueTypes.BYTE_TYPE:
      retVal = OperatorFactory.byteSubtraction;
      break;
    case BvValueTypes.INT_TYPE:
      retVal = OperatorFactory.intSubtraction;
      break;
    case BvValueTypes.LONG_TYPE:
      retVal = OperatorFactory.longSubtraction;
      break;
    case BvValueTypes.FLOAT_TYPE:
      retVal = OperatorFactory.floatSubtraction;
      break;
    case BvValueTypes.DOUBLE_TYPE:
      retVal = OperatorFactory.doubleSubtraction;
      break;
    case BvValueTypes.DATE_TYPE:
      retVal = OperatorFactory.dateSubtraction;
      break;
    default:
      throw new IllegalArgumentException("Not a numeric type: " + type);
    }
    return retVal;
  }

  private static class ShortSubtraction extends Operator {
    ShortSubtraction() {
    }

    /**
     * The operands are read as short and the result is an int.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Operands are narrowed first: an Integer 40000 read as short is -25536, so 40000 minus 0
        // gives -25536; the int result itself cannot overflow.
        val = ((Number) v1.fData).shortValue() - ((Number) v2.fData).shortValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class ByteSubtraction extends Operator {
    ByteSubtraction() {
    }

    /**
     * The operands are read as byte and the result is an int.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Likewise 130 read as byte is -126, so 130 minus 1 gives -127.
        val = ((Number) v1.fData).byteValue() - ((Number) v2.fData).byteValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class IntSubtraction extends Operator {
    IntSubtraction() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Int differences wrap: Integer.MIN_VALUE minus 1 gives Integer.MAX_VALUE.
        val = ((Number) v1.fData).intValue() - ((Number) v2.fData).intValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class LongSubtraction extends Operator {
    LongSubtraction() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      long val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Long values are read whole, so no narrowing happens, but the difference can still wrap
        // past the long range.
        val = ((Number) v1.fData).longValue() - ((Number) v2.fData).longValue();
      }
      result.setDataAndType(new Long(val), 4);
    }
  }

  private static class FloatSubtraction extends Operator {
    FloatSubtraction() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      float val = (float) 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).floatValue() - ((Number) v2.fData).floatValue();
      }
      result.setDataAndType(new Float(val), 5);
    }
  }

  private static class DoubleSubtraction extends Operator {
    DoubleSubtraction() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      double val = 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).doubleValue() - ((Number) v2.fData).doubleValue();
      }
      result.setDataAndType(new Double(val), 6);
    }
  }

  private static class DateSubtraction extends Operator {
    DateSubtraction() {
    }

    /**
     * The relative time is given in milliseconds, as the parse tree builder reads it; any other
     * pair of operands gives null.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      Date val = null;
      if (v1.fData instanceof Date && v2.fData instanceof Number) {
        // A Date at 10000 ms minus the Number 2500 gives a new Date at 7500 ms; longValue drops
        // any fraction of the Number, so 2500.7 also subtracts 2500.
        val = new Date(((Date) v1.fData).getTime() - ((Number) v2.fData).longValue());
      }
      result.setDataAndType(val, 9);
    }
  }
}
