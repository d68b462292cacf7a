package com.melsanix.qrules.util;

/**
 * Greater Than Equals to
 *
 */
class GreaterThanEquals extends LessThan {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    // Defined as the negation of LessThan, so it inherits that class's exceptions and its
    // handling of type codes.
    return !super.call(left, right);
  }

  /**
   * Its own name, not that of LessThan, which it extends.
   */
  @Override
  public String getName() {
    return "gte";
  }
}
