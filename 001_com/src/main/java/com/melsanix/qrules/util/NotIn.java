/*
 * Negates In, so a wildcard on either side, which In accepts, makes "notin" false.
 */
package com.melsanix.qrules.util;

/**
 * NotIn
 *
 */
class NotIn extends In {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    return !super.call(left, right);
  }

  /**
   * getname.
   *
   */
  @Override
  public String getName() {
    return "notin";
  }
}
