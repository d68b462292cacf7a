package com.melsanix.qrules.util;

import java.io.Serializable;

/**
 * Base class for all operators.
 */
abstract class Operator implements Serializable {

  /**
   * call.
   */
  public abstract boolean call(Value left, Value right) throws Exception;

  // A call that allows a user to pass in an array of Values
  // instead of just 2.
  public abstract boolean call(Value left, Value[] rightVals) throws Exception;

}
