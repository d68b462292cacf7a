/*
 * Implements the "lt" operator for Values. Either side being NULL raises
 * NullValueComparitionNotSupportedException. After that, the first side that is a number or a date
 * picks the comparison, and two Comparable references are compared directly. Anything else raises
 * an Exception.
 */
package com.melsanix.qrules.util;

/**
 * Less Than
 *
 */
class LessThan extends Operator {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    if (left.getType() == Value.NULL | right.getType() == Value.NULL) {
      throw new NullValueComparitionNotSupportedException("Cannot execute comparision when object is null ");
    }

    int comp = -1;

    // When the left side is a number, the right side is read with the left number passed to
    // numberValue, and CompareUtil decides the order.
    if (left.getType() == Value.NUMBER) {
      Number numba = left.numberValue();
      Number numbb = right.numberValue(numba);
      comp = CompareUtil.compare(numba, numbb);
      return comp < 0;
    } else if (left.getType() == Value.DATE) {
      return (left.dateTimeValue().compareTo(right.dateTimeValue()) < 0);
    } else if (right.getType() == Value.NUMBER) {
      Number numbb = right.numberValue();
      Number numba = left.numberValue(numbb);
      comp = CompareUtil.compare(numba, numbb);
      return comp < 0;
    } else if (right.getType() == Value.DATE) {
      return (left.dateTimeValue().compareTo(right.dateTimeValue()) < 0);
    } else if ((left.referenceValue() instanceof Comparable)
        && (right.referenceValue() instanceof Comparable)) {
      // A reference is less than another when its compareTo returns a negative value.
      return (((Comparable) left.referenceValue()).compareTo(right
          .referenceValue()) < 0);
    }
    throw new Exception("Less than / greater than comparision cannot be applied to objects which do not implement java.lang.Comparable");
  }

  /**
   * The array form returns true no matter what values it is given.
   */
  @Override
  public boolean call(Value left, Value[] right) throws Exception {
    return true;
  }

  public String getName() {
    return "lt";
  }
}
