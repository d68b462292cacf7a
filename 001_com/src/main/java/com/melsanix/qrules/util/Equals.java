package com.melsanix.qrules.util;

/**
 * Equals
 *
 */
class Equals extends Operator {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    // A type 5 (wildcard) on either side matches anything.
    if (left.getType() == Value.WILDCARD | right.getType() == Value.WILDCARD) {
      return true;
    }
    // Type 6 (null) only equals another null; no exception, since NotEquals is !Equals.
    if (left.getType() == Value.NULL | right.getType() == Value.NULL) {
      return left.getType() == right.getType();
    }

    // The left side is tested first, so when both are numbers the left one gives the hint.
    if (left.getType() == Value.NUMBER) {
      Number numba = left.numberValue();
      // The right side is read with the left number as a hint.
      Number numbb = right.numberValue(numba);
      return CompareUtil.compare(numba, numbb) == 0;
    } else if (right.getType() == Value.NUMBER) {
      Number numbb = right.numberValue();
      Number numba = left.numberValue(numbb);
      return CompareUtil.compare(numba, numbb) == 0;
    } else if (left.getType() == Value.DATE | right.getType() == Value.DATE) {
      return (left.dateTimeValue().compareTo(right.dateTimeValue()) == 0);
    } else if (left.getType() == Value.BOOLEAN | right.getType() == Value.BOOLEAN) {
      return left.booleanValue() == right.booleanValue();
    }
    return CompareUtil.compareObjects(left.referenceValue(), right.referenceValue());
  }

  @Override
  public boolean call(Value left, Value[] right) throws Exception {
    // True if any of the right values matches.
    for (int i = 0; i < right.length; i++) {
      // Stops at the first match. An empty array gives false.
      if (call(left, right[i])) {
        return true;
      }
    }
    return false;
  }

  public String getName() {
    return "eq";
  }
}
