/*
 * Decides whether a value lies strictly outside a pair of bounds. One shared instance is used, and
 * only through operateOnArray; the two-operand form throws UnsupportedOperationException.
 */
package com.melsanix.qrules.network1;

public class NotBetweenOperator extends Operator {
  private static final NotBetweenOperator INSTANCE = 
      new NotBetweenOperator();
  private NotBetweenOperator() {}
  
  public static NotBetweenOperator getInstance() {
    return INSTANCE;
  }
  
  public void operateOn(Value left, Value right, MutableValue2 result) {
    throw new UnsupportedOperationException("operateOn(Value, Value, MutableValue)");
  }
    
  public void operateOnArray(Value left, Value[] rights, MutableValue2 result) {
    boolean retVal = false;
    // Any length other than two prints a warning and yields false, as BetweenOperator does, so for
    // such input the two operators are not complements.
    if (rights.length != 2) {
      System.err.println("QuickRules:WARNING: NotBetweenOperator got v2 with length: "+rights.length);
    } else {
      try {
        java.lang.Comparable value = (java.lang.Comparable)left.fData;
        java.lang.Comparable low = (java.lang.Comparable)rights[0].fData;
        java.lang.Comparable high = (java.lang.Comparable)rights[1].fData;
        // With low 1 and high 5, a value of 1 or 5 gives false, while 0 or 6 gives true.
        retVal = (low.compareTo(value) > 0) || (high.compareTo(value) < 0);
      } catch (ClassCastException e) {
        double value = left.doubleValue();
        double low = rights[0].doubleValue();
        double high = rights[1].doubleValue();
        retVal = (low > value) || (high < value);        
      }
    }
    result.setDataAndType(retVal?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                       3);
  }
}
