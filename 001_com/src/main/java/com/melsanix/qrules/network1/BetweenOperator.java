/*
 * Decides whether a value lies between two bounds, with both bounds included. One shared instance
 * is used, and only through operateOnArray; the two-operand form throws
 * UnsupportedOperationException.
 */
package com.melsanix.qrules.network1;

public class BetweenOperator extends Operator {
  private static final BetweenOperator INSTANCE = 
      new BetweenOperator();
  private BetweenOperator() {}
  
  public static BetweenOperator getInstance() {
    return INSTANCE;
  }

  public void operateOn(Value left, Value right, MutableValue2 result) {
    throw new UnsupportedOperationException("operateOn(Value, Value, MutableValue)");
  }
    
  public void operateOnArray(Value left, Value[] rights, MutableValue2 result) {
    boolean retVal = false;
    // Exactly two bounds are required, with low at index 0 and high at index 1; any other length
    // prints a warning and leaves the result false.
    if (rights.length != 2) {
      System.err.println("QuickRules:WARNING: BetweenOperator got v2 with length: "+rights.length);
    } else {
      try {
        java.lang.Comparable value = (java.lang.Comparable)left.fData;
        java.lang.Comparable low = (java.lang.Comparable)rights[0].fData;
        java.lang.Comparable high = (java.lang.Comparable)rights[1].fData;
        retVal = (low.compareTo(value) <= 0) && (high.compareTo(value) >= 0);
      } catch (ClassCastException e) {
        double value = left.doubleValue();
        double low = rights[0].doubleValue();
        double high = rights[1].doubleValue();
        retVal = (low <= value) && (high >= value);        
      }
    }
    result.setDataAndType(retVal?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                       3);
  }
}
