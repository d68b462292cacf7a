/*
 * Supplies the division operator for a numeric value type code. forType maps every code it accepts
 * to the one shared DoubleDivision instance, so integer operands also give a fractional Double.
 * Codes that are not numeric throw IllegalArgumentException. Each operator writes its quotient
 * into the caller's MutableValue2 instead of returning it.
 */
package com.melsanix.qrules.network1;

public class DivisionOperators {
  /**
   * The operators have no fields, so one instance of each is created and shared.
   */
  private static final ByteDivision byteDivision = new ByteDivision();
  private static final ShortDivision shortDivision = new ShortDivision();
  private static final IntDivision intDivision = new IntDivision();
  private static final LongDivision longDivision = new LongDivision();
  private static final FloatDivision floatDivision = new FloatDivision();
  private static final DoubleDivision doubleDivision = new DoubleDivision();

  /**
   * Holds only static members, so it cannot be instantiated.
   */
  private DivisionOperators() {
    super();
  }

  // every numeric type is divided as double
  public static Operator forType(int type) {
    Operator retVal = null;
    switch (type) {
    case BvValueTypes.SHORT_TYPE:
    case BvValueTypes.BYTE_TYPE:
    case BvValueTypes.INT_TYPE:
    case BvValueTypes.LONG_TYPE:
    case BvValueTypes.FLOAT_TYPE:
    case BvValueTypes.DOUBLE_TYPE:
      retVal = DivisionOperators.doubleDivision;
      break;
    default:
      // Any code outside the six numeric constants ends here.
      throw new IllegalArgumentException("Not a numeric type: " + type);
    }
    return retVal;
  }

  private static class ShortDivision extends Operator {
    ShortDivision() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      // If either operand is not a Number, the quotient stays 0 and no error is raised.
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Both operands are narrowed to short before dividing. Java integer division truncates
        // toward zero and throws ArithmeticException when the divisor is zero.
        val = ((Number) v1.fData).shortValue() / ((Number) v2.fData).shortValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class ByteDivision extends Operator {
    ByteDivision() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).byteValue() / ((Number) v2.fData).byteValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class IntDivision extends Operator {
    IntDivision() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).intValue() / ((Number) v2.fData).intValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class LongDivision extends Operator {
    LongDivision() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      long val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // The same truncation applies in long arithmetic; for example, 7 / 2 gives 3.
        val = ((Number) v1.fData).longValue() / ((Number) v2.fData).longValue();
      }
      result.setDataAndType(new Long(val), 4);
    }
  }

  private static class FloatDivision extends Operator {
    FloatDivision() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      float val = (float) 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Float division by zero gives infinity or NaN and does not throw.
        val = ((Number) v1.fData).floatValue() / ((Number) v2.fData).floatValue();
      }
      result.setDataAndType(new Float(val), 5);
    }
  }

  private static class DoubleDivision extends Operator {
    DoubleDivision() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      double val = 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // For example, 7 and 2 give 3.5, stored as a Double; a zero divisor gives infinity or NaN
        // and does not throw.
        val = ((Number) v1.fData).doubleValue() / ((Number) v2.fData).doubleValue();
      }
      result.setDataAndType(new Double(val), 6);
    }
  }
}
