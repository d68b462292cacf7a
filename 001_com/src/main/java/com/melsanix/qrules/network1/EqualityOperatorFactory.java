/*
 * Maps a value type code to a shared equality Operator that writes Boolean.TRUE or Boolean.FALSE
 * into the result. Short, byte, int, long, string, char and date codes compare through compareTo,
 * while float and double codes compare within Operators.EPSILON. Boolean and object codes use
 * equals, and the void, null and any codes get AlwaysTrueOperator. The nested operators have no
 * fields, so one instance of each serves every caller. Any other code raises
 * IllegalArgumentException.
 */
package com.melsanix.qrules.network1;

/**
 * This factory class returns shared equality operators, each specialized
 * for a group of value type codes.
 */
public class EqualityOperatorFactory {

  private static final ComparableEqualsOperator comparableEquals =
      new ComparableEqualsOperator();
  private static final ObjectEqualsOperator objectEquals = 
      new ObjectEqualsOperator();
  private static final ValueEqualsOperator valueEquals = 
      new ValueEqualsOperator();
  private static final FloatEqualsOperator floatEquals = 
      new FloatEqualsOperator();
  private static final DoubleEqualsOperator doubleEquals = 
      new DoubleEqualsOperator();
  
  private EqualityOperatorFactory() {
  }
  
  public static Operator forType(int type) {
    Operator retVal = null;
    
    switch (type) {
      case BvValueTypes.SHORT_TYPE:
      case BvValueTypes.BYTE_TYPE:
      case BvValueTypes.INT_TYPE:
      case BvValueTypes.LONG_TYPE:
      case BvValueTypes.STRING_TYPE:
      case BvValueTypes.CHAR_TYPE:
      case BvValueTypes.DATE_TYPE:
        retVal = comparableEquals;
        break;
      case BvValueTypes.BOOLEAN_TYPE:
        retVal = objectEquals;
        break;
      case BvValueTypes.FLOAT_TYPE:
        retVal = floatEquals;
        break;
      case BvValueTypes.DOUBLE_TYPE:
        retVal = doubleEquals;
        break;
      case BvValueTypes.OBJECT_TYPE:
        retVal = valueEquals;
        break;
      case BvValueTypes.VOID_TYPE:
      case BvValueTypes.NULL_TYPE:
      case BvValueTypes.ANY_TYPE:
        retVal = com.melsanix.qrules.network1.AlwaysTrueOperator.getInstance();
        break;
      default:
        throw new java.lang.IllegalArgumentException("Unknown type: "+type);
    }
    
    return retVal;
  }
  
  /**
   * Two values are equal when compareTo returns 0; two nulls are equal, and a single null side is
   * not. Mixed classes, such as an Integer against a Long, make compareTo throw ClassCastException
   * to the caller.
   */
  private static class ComparableEqualsOperator extends Operator {
    ComparableEqualsOperator() {
    }
    


    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      if (left.fData == null) {
        // If left is null, then return true if right is also null
        val = (right.fData == null);
      } else if (right.fData != null) {
        val = ((Comparable)left.fData).compareTo(right.fData) == 0;
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  
  private static class FloatEqualsOperator extends Operator {
    FloatEqualsOperator() { }
    

    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      if (left.fData == null) {
        // If left is null, then return true if right is also null
        val = (right.fData == null);
      } else {
        float f1 = ((Number)left.fData).floatValue();
        // A null right side counts as 0.0, so a left of 0.0f against null gives a difference of 0,
        // which is equal whenever EPSILON is above zero.
        float f2 = (right.fData == null)?(float)0.0:((Number)right.fData).floatValue();
        // The difference is taken in float precision. A NaN on either side makes it NaN, which is
        // never less than EPSILON, so NaN equals nothing, not even itself.
        val = Math.abs(f1-f2) < Operators.EPSILON;
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  
  private static class DoubleEqualsOperator extends Operator {
    DoubleEqualsOperator() { }
    

    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      if (left.fData == null) {
        // If left is null, then return true if right is also null
        val = (right.fData == null);
      } else {
        double f1 = ((Number)left.fData).doubleValue();
        // This follows the same rule as the float version but in double precision. For example,
        // 0.1 + 0.2 against 0.3 differs by about 5.6e-17 and counts as equal when EPSILON is
        // larger than that.
        double f2 = (right.fData == null)?0.0:((Number)right.fData).doubleValue();
        val = Math.abs(f1-f2) < Operators.EPSILON;
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  
  /**
   * Used for boolean codes: the left side's equals decides, and null equals only null.
   */
  private static class ObjectEqualsOperator extends Operator {
    ObjectEqualsOperator() {
    }
    


    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      if (left.fData != null) {
        val = left.fData.equals(right.fData);
      } else {
        val = (right.fData == null);
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  
  /**
   * Used for the object code; it behaves like ObjectEqualsOperator and relies on the left object's
   * own equals method.
   */
  private static class ValueEqualsOperator extends Operator {
    ValueEqualsOperator() {
    }
    

    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      if (left.fData != null) {
        val = left.fData.equals(right.fData);
      } else {
        val = (right.fData == null);
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
}
