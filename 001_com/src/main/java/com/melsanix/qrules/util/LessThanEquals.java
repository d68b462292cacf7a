/*
 * Negates the parent's greater-than call, so it is true when left is not greater than right; the
 * parent's exceptions pass through.
 */
package com.melsanix.qrules.util;

/**
 * Less Than Equals to
 *
 */
class LessThanEquals extends GreaterThan {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    return !super.call(left, right);
  }

  @Override
  public String getName() {
    return "lte";
  }
}
