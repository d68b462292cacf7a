/*
 * Yields Boolean.TRUE when the right operand's data is non-null and Boolean.FALSE otherwise,
 * ignoring the left operand entirely.
 */
package com.melsanix.qrules.network1;

public class NotNullOperator2 extends Operator {
  private static final NotNullOperator2 INSTANCE = new NotNullOperator2();

  private NotNullOperator2() {
  }

  public static final NotNullOperator2 getInstance() {
    return INSTANCE;
  }

  public void operateOn(Value left, Value right, MutableValue2 result) {
    result.setDataAndType(right.fData != null ? Boolean.TRUE : Boolean.FALSE, 3);
  }
}
