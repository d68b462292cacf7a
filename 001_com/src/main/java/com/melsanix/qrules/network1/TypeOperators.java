package com.melsanix.qrules.network1;

/**
 * Factory type class from where greater-or-equal operators are fetched for different types of values/elements.
 */
public class TypeOperators {
  /**
   * Private constructor to disallow instantiation of this class.
   */
  private TypeOperators() {
    super();
  }

  /**
   * Both operators hold no state, so single shared instances are reused.
   */
  private static final ComparableGreaterEqualOperator comparableOperator = new ComparableGreaterEqualOperator();

  private static final SafeComparableGreaterEqualOperator safeComparableOperator = new SafeComparableGreaterEqualOperator();

  /**
   * @param type is the type of operator to be fetched.
   * @return the operator that works on values of the given type.
   */
  public static Operator getOperatorForType(final int type) {
    Operator retVal = null;
    switch (type) {
      case BvValueTypes.SHORT_TYPE:
      case BvValueTypes.BYTE_TYPE:
      case BvValueTypes.INT_TYPE:
      case BvValueTypes.LONG_TYPE:
      case BvValueTypes.FLOAT_TYPE:
      case BvValueTypes.DOUBLE_TYPE:
      case BvValueTypes.STRING_TYPE:
      case BvValueTypes.CHAR_TYPE:
      case BvValueTypes.DATE_TYPE:
        retVal = comparableOperator;
        break;
      case BvValueTypes.BOOLEAN_TYPE:
        // Type 3 values never compare greater or equal, so the result is always false.
        retVal = FalseOperator.getInstance();
        break;

      case BvValueTypes.OBJECT_TYPE:
        // Type 10 uses the tolerant comparison, because the fallback for mixed types is routed
        // here.
        retVal = safeComparableOperator;
        break;
      case BvValueTypes.VOID_TYPE:
      case BvValueTypes.NULL_TYPE:
      case BvValueTypes.ANY_TYPE:
        retVal = FalseOperator.getInstance();
        break;
      default:
        throw new IllegalArgumentException("Unknown type: " + type);
    }
    return retVal;
  }

  private static class ComparableGreaterEqualOperator extends Operator {

    ComparableGreaterEqualOperator() {
      super();
    }

    /**
     * Sets <code>true</code> if both values are non-null and the first is greater than or equal to the second.
     */
    public void operateOn(final Value v1, final Value v2, final MutableValue2 result) {
      boolean val = false;
      // A null on either side gives false. Data that is not Comparable throws ClassCastException.
      if ((v1.fData != null) && (v2.fData != null)) {
        val = (((Comparable)v1.fData).compareTo(v2.fData) >= 0);
      }
      result.setDataAndType((val ? Boolean.TRUE : Boolean.FALSE), 3);
    }
  }

  private static class SafeComparableGreaterEqualOperator extends Operator {
    SafeComparableGreaterEqualOperator() {
      super();
    }

    /**
     * Like the plain comparison, but yields <code>false</code> for non-comparable or incompatible values.
     */
    public void operateOn(final Value v1, final Value v2, final MutableValue2 result) {
      boolean val = false;
      try {
        if ((v1.fData instanceof Comparable) && (v2.fData instanceof Comparable)) {
          val = (((Comparable)v1.fData).compareTo(v2.fData) >= 0);
        }
      } catch (ClassCastException e) {
        // do nothing
      }
      result.setDataAndType((val ? Boolean.TRUE : Boolean.FALSE), 3);
    }
  }

}
