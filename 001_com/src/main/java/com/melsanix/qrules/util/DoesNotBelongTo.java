package com.melsanix.qrules.util;

/**
 * DoesNotBelongTo
 *
 */
class DoesNotBelongTo extends BelongsTo {

  @Override
  public boolean call(Value left, Value right) throws Exception {
    // Negates BelongsTo, so a wildcard never matches here.
    return !super.call(left, right);
  }

  /**
   * Its own name, not that of BelongsTo, which it extends.
   */
  @Override
  public String getName() {
    return "nbt";
  }
}
