/*
 * Returns the negation of the parent equality call and reports the name "neq".
 */
package com.melsanix.qrules.util;

/** 
 * NotEquals
 *
 */
class NotEquals extends Equals {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    return !super.call(left, right);
  }

  @Override
  public String getName() {
    return "neq";
  }
}
