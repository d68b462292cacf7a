/*
 * Maps a value type code to a shared less-than Operator that writes Boolean.TRUE or Boolean.FALSE
 * into the result. Ordered codes use compareTo directly, and the object code uses a guarded
 * compareTo. The boolean, void, null and any codes get FalseOperator, and any other code raises
 * IllegalArgumentException.
 */
package com.melsanix.qrules.network1;

/**
 * This factory class returns shared less-than operators, each specialized
 * for a group of value type codes.
 */
public class LessThanOperatorFactory {
  private static final LessThanOperator lessThan = 
      new LessThanOperator(); 
  private static final SafeLessThanOperator safeLessThan = 
      new SafeLessThanOperator(); 


  private LessThanOperatorFactory() {
  }
  
  public static Operator forType(int type) {
    Operator retVal = null;
    
    switch (type) {
      case BvValueTypes.SHORT_TYPE:
      case BvValueTypes.BYTE_TYPE:
      case BvValueTypes.INT_TYPE:
      case BvValueTypes.LONG_TYPE:
      case BvValueTypes.FLOAT_TYPE:
      case BvValueTypes.DOUBLE_TYPE:
      case BvValueTypes.STRING_TYPE:
      case BvValueTypes.CHAR_TYPE:
      case BvValueTypes.DATE_TYPE:
        retVal = lessThan;
        break;
      case BvValueTypes.BOOLEAN_TYPE:
        retVal = FalseOperator.getInstance();
        break;
      case BvValueTypes.OBJECT_TYPE:
        retVal = safeLessThan;
        break;
      case BvValueTypes.VOID_TYPE:
      case BvValueTypes.NULL_TYPE:
      case BvValueTypes.ANY_TYPE:
        retVal = FalseOperator.getInstance();
        break;
      default:
        throw new java.lang.IllegalArgumentException("Unknown type: "+type);
    }    
    return retVal;
  }
  
  /**
   * Implementation of less-than
   */
  private static class LessThanOperator extends Operator {
    LessThanOperator() {
    }

    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      // A null on either side gives false instead of an exception. Mixed classes, such as a String
      // against an Integer, still make compareTo throw ClassCastException to the caller.
      if (left.fData != null && right.fData != null) {
        val = ((Comparable)left.fData).compareTo(right.fData) < 0;
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  
  private static class SafeLessThanOperator extends Operator {
    SafeLessThanOperator() {
    }
    


    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      try {
        // Non-Comparable operands give false, and so do Comparables of classes whose compareTo
        // throws; an Integer 1 against a String "2" is false, not an error.
        if (left.fData instanceof java.lang.Comparable &&
            right.fData instanceof java.lang.Comparable) {
          val = ((java.lang.Comparable)left.fData).compareTo(right.fData) < 0;
        }
      } catch (java.lang.ClassCastException e) {}
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
}
