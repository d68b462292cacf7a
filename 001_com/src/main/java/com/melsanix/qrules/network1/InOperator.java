package com.melsanix.qrules.network1;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * This class represents an <code>IN</code> operator - used to test inclusion in the given collection or array.
 * <p>
 * Array elements and plain values are compared with the inner equating operator.
 */
public class InOperator extends Operator {

  private MutableValue2 tempValue;

  private Operator equatingOperator;

  /**
   * Constructs an instance of this class.
   * 
   * @param equatingOperator is the operator to be used internally for comparing left hand side value with all
   * values on the right hand side to see if they are equal.
   */
  public InOperator(final Operator equatingOperator) {
    super();
    if (equatingOperator == null) {
      throw new IllegalArgumentException("equatingOperator cannot be null");
    }
    this.equatingOperator = equatingOperator;
    // The scratch value is reused for every array element, so one InOperator must not be used by
    // two callers at once.
    this.tempValue = new MutableValue2(null, -1);
  }

  /**
   * Not supported by the IN operator.
   */
  public void operateOn(final Value v1, final Value v2, final MutableValue2 result) {
    throw new UnsupportedOperationException("IN does not support this operation");
  }

  /**
   * Sets <code>true</code> if the left hand side value is found in any of the right hand side values.
   */
  public void operateOnArray(final Value v1, final Value[] v2, final MutableValue2 result) {
    final int count = v2.length;
    // The result starts false, so an empty array or all-null entries give false.
    result.setDataAndType(Boolean.FALSE, 3);
    for (int i = 0; i < count; i++) {
      final Object data = v2[i].fData;
      if (data != null) {
        if (data instanceof Collection) {
          // A Collection is tested with contains, which uses equals instead of the equating
          // operator.
          final boolean retVal = ((Collection)data).contains(v1.fData);
          // Each non-matching entry overwrites the result with false. The loop stops at the first
          // true.
          result.setDataAndType((retVal ? Boolean.TRUE : Boolean.FALSE), 3);
          if (retVal) {
            break;
          }
        } else if (data instanceof Object[]) {
          final Object[] arrData = (Object[])data;
          for (int j = 0; j < arrData.length; j++) {
            // Each element takes the container's type, because array elements carry no type of
            // their own.
            this.tempValue.setDataAndType(arrData[j], v2[i].fType);
            equatingOperator.operateOn(v1, this.tempValue, result);
            if (Boolean.TRUE.equals(result.fData)) {
              break;
            }
          }
          if (Boolean.TRUE.equals(result.fData)) {
            break;
          }
        } else if (data.getClass().isArray()) {
          final int length = Array.getLength(data);
          for (int j = 0; j < length; j++) {
            final Object arrObj = Array.get(data, j);
            this.tempValue.setDataAndType(arrObj, v2[i].fType);
            equatingOperator.operateOn(v1, this.tempValue, result);
            if (Boolean.TRUE.equals(result.fData)) {
              break;
            }
          }
          if (Boolean.TRUE.equals(result.fData)) {
            break;
          }
        } else {
          equatingOperator.operateOn(v1, v2[i], result);
          if (Boolean.TRUE.equals(result.fData)) {
            break;
          }
        }
      } // if (data == null) do nothing.
    }
  }

}
