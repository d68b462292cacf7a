/*
 * Implements an "in" membership test between two Values, layered on the parent equality operator.
 * call first returns true if either side is a wildcard, then tries each element of a MultipleValue
 * right side in turn, or tries the right side alone. checkAndCall looks inside a reference right
 * side that holds a Collection or an array. Any other right side falls through to the inherited
 * equality call.
 */
package com.melsanix.qrules.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * In
 *
 */
class In extends Equals {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    // A wildcard on either side matches anything, so the right side is never inspected.
    if (left.getType() == Value.WILDCARD | right.getType() == Value.WILDCARD) {
      return true;
    }
    boolean rVal = false;
    // The loop stops at the first element that matches, so an empty MultipleValue gives false.
    if (right instanceof MultipleValue) {

      MultipleValue mulRight = (MultipleValue) right;
      List temp = mulRight.getValues();

      for (int i = 0; i < temp.size(); i++) {
        rVal = checkAndCall(left, (Value) temp.get(i));
        if (rVal) {
          break;
        }
      }
    } else {
      rVal = checkAndCall(left, right);
    }
    return rVal;
  }

  private boolean checkAndCall(final Value left, final Value right) throws Exception {

    Value leftVal = left;
    Value rightVal = right;
    Object refValue;
    Number numba;
    Collection coll;
    Object obj;
    if (rightVal.getType() == Value.REFERENCE) {
      refValue = rightVal.referenceValue();
      // A number on the left is looked up by its numberValue, and anything else by its
      // referenceValue, so the contains check uses that object's equals.
      if (refValue instanceof Collection) {
        coll = (Collection) rightVal.referenceValue();
        switch (leftVal.getType()) {
          case Value.NUMBER:
            numba = leftVal.numberValue();
            return coll.contains(numba);
          default:
            return coll.contains(leftVal.referenceValue());
        }
      } else if (refValue.getClass().isArray()) {
        // Object arrays are wrapped as a List and searched by the left referenceValue.
        if (refValue instanceof Object[]) {
          // not efficient way
          Object[] objs = (Object[]) refValue;
          List list = Arrays.asList(objs);
          return list.contains(leftVal.referenceValue());
        } else {
          // not efficient way
          final int arrLen = Array.getLength(refValue);
          // Primitive arrays are read through reflection, so each element comes back boxed and is
          // compared with equals against the left numberValue.
          for (int i = 0; i < arrLen; i++) {
            obj = Array.get(refValue, i);
            if (obj.equals(leftVal.numberValue())) {
              return true;
            }
          }
          return false;
        }
      }
    }
    // Right sides that are not references, or references to something other than a Collection or
    // array, are judged by plain equality.
    return super.call(left, right);
  }

  /**
   * get name.
   *
   */
  public String getName() {
    return "in";
  }
}
