/*
 * Negates the parent like match and reports the name "notlike".
 */
package com.melsanix.qrules.util;

/**
 * NotLike
 *
 */
class NotLike extends Like {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    return !super.call(left, right);
  }

  @Override
  public String getName() {
    return "notlike";
  }
}
