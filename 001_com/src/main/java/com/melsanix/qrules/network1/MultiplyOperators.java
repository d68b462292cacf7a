/*
 * Maps a numeric type code to a shared multiplication operator. Each operator reads both operands
 * as its own primitive type, multiplies them and stores the boxed product with a fixed type code
 * in the caller's mutable result. Operands that are not both Numbers give a zero product rather
 * than an error.
 */
package com.melsanix.qrules.network1;

/**
 * Multiplication operators for each numeric type.
 */
public class MultiplyOperators {
  /**
   * One instance per type is made at class load and handed out on every call; the operators hold
   * no fields, so every caller gets the same object.
   */
  private static final ShortMultiplication shortMultiplication = new ShortMultiplication();
  private static final ByteMultiplication byteMultiplication = new ByteMultiplication();
  private static final IntMultiplication intMultiplication = new IntMultiplication();
  private static final LongMultiplication longMultiplication = new LongMultiplication();
  private static final FloatMultiplication floatMultiplication = new FloatMultiplication();
  private static final DoubleMultiplication doubleMultiplication = new DoubleMultiplication();

  private MultiplyOperators() {
    super();
  }

  /**
   * Callers pick the operator by type first and then call operateOn; any code outside the six
   * numeric types throws IllegalArgumentException instead of returning null.
   */
  public static Operator getOperator(int type) {
    Operator retVal = null;
    switch (type) {
    case BvValueTypes.SHORT_TYPE:
      retVal = MultiplyOperators.shortMultiplication;
      break;
    case BvValueTypes.BYTE_TYPE:
      retVal = MultiplyOperators.byteMultiplication;
      break;
    case BvValueTypes.INT_TYPE:
      retVal = MultiplyOperators.intMultiplication;
      break;
    case BvValueTypes.LONG_TYPE:
      retVal = MultiplyOperators.longMultiplication;
      break;
    case BvValueTypes.FLOAT_TYPE:
      retVal = MultiplyOperators.floatMultiplication;
      break;
    case BvValueTypes.DOUBLE_TYPE:
      retVal = MultiplyOperators.doubleMultiplication;
      break;
    default:
      throw new IllegalArgumentException("Not a numeric type: " + type);
    }
    return retVal;
  }

  private static class ShortMultiplication extends Operator {
    ShortMultiplication() {
    }

    /**
     * The operands are read as short and the result is an int.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Each operand is narrowed before multiplying, so an Integer 70000 is read as short 4464;
        // two shorts give at most 32768 squared, which still fits in an int.
        val = ((Number) v1.fData).shortValue() * ((Number) v2.fData).shortValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class ByteMultiplication extends Operator {
    ByteMultiplication() {
    }

    /**
     * The operands are read as byte and the result is an int.
     */
    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Narrowing applies here too: an Integer 200 is read as byte -56, so 200 times 2 gives
        // -112.
        val = ((Number) v1.fData).byteValue() * ((Number) v2.fData).byteValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class IntMultiplication extends Operator {
    IntMultiplication() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      int val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // Int products wrap: 65536 times 65536 gives 0 because the true result needs more than 32
        // bits.
        val = ((Number) v1.fData).intValue() * ((Number) v2.fData).intValue();
      }
      result.setDataAndType(new Integer(val), 2);
    }
  }

  private static class LongMultiplication extends Operator {
    LongMultiplication() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      long val = 0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).longValue() * ((Number) v2.fData).longValue();
      }
      result.setDataAndType(new Long(val), 4);
    }
  }

  private static class FloatMultiplication extends Operator {
    FloatMultiplication() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      float val = (float) 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        // A Double operand loses precision when read as float, and the product is computed in
        // float.
        val = ((Number) v1.fData).floatValue() * ((Number) v2.fData).floatValue();
      }
      result.setDataAndType(new Float(val), 5);
    }
  }

  private static class DoubleMultiplication extends Operator {
    DoubleMultiplication() {
    }

    public void operateOn(final Value v1, final Value v2, MutableValue2 result) {
      double val = 0.0;
      if (v1.fData instanceof Number && v2.fData instanceof Number) {
        val = ((Number) v1.fData).doubleValue() * ((Number) v2.fData).doubleValue();
      }
      result.setDataAndType(new Double(val), 6);
    }
  }
}
