package com.melsanix.qrules.util;

/**
 * NullValueComparitionNotSupportedException
 * Represents exceptions that attempt greater than, less than comparision with NULL.
 */

public class NullValueComparitionNotSupportedException extends Exception {
  /**
   * Thrown for greater-than or less-than comparisons when either side has type 6.
   */
  public NullValueComparitionNotSupportedException(){
  }
  public NullValueComparitionNotSupportedException(String exception){
      super(exception);
  }
}
