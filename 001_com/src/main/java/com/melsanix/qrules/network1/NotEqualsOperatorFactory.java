/*
 * Maps a value type code to a shared not-equals Operator that writes Boolean.TRUE or Boolean.FALSE
 * into the result. Numeric, string, char and date codes, float and double included, compare
 * through compareTo with no tolerance. Boolean and object codes use negated equals, the void, null
 * and any codes get FalseOperator, and any other code raises IllegalArgumentException.
 */
package com.melsanix.qrules.network1;

/**
 * This factory class returns shared not-equals operators, each specialized
 * for a group of value type codes.
 */
public class NotEqualsOperatorFactory {
  private static final ComparableNotEqualsOperator comparableNotEquals =
      new ComparableNotEqualsOperator();
  private static final ObjectNotEqualsOperator objectNotEquals = 
      new ObjectNotEqualsOperator();
  private static final ValueNotEqualsOperator valueNotEquals = 
      new ValueNotEqualsOperator();

  private NotEqualsOperatorFactory() {
  }
  
  public static Operator forType(int type) {
    Operator retVal = null;
    
    switch (type) {
      case BvValueTypes.SHORT_TYPE:
      case BvValueTypes.BYTE_TYPE:
      case BvValueTypes.INT_TYPE:
      case BvValueTypes.LONG_TYPE:
      // Unlike the equality factory, float and double use exact compareTo here, so 0.1 + 0.2 and
      // 0.3 count as unequal even when the EPSILON-based equality operator calls them equal.
      case BvValueTypes.FLOAT_TYPE:
      case BvValueTypes.DOUBLE_TYPE:
      case BvValueTypes.STRING_TYPE:
      case BvValueTypes.CHAR_TYPE:
      case BvValueTypes.DATE_TYPE:
        retVal = comparableNotEquals;
        break;
      case BvValueTypes.BOOLEAN_TYPE:
        retVal = objectNotEquals;
        break;
      case BvValueTypes.OBJECT_TYPE:
        retVal = valueNotEquals;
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
  
  private static class ComparableNotEqualsOperator extends Operator {
    ComparableNotEqualsOperator() {
    }
    


    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      // Two nulls give false, and a null left against a non-null right gives true.
      if (left.fData == null) {
        val = right.fData != null;
      } else if (right.fData != null) {
        // With a non-null left and a null right the result is true, as with ObjectNotEquals.
        val = ((Comparable)left.fData).compareTo(right.fData) != 0;
      } else {
        val = true;
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  
  private static class ObjectNotEqualsOperator extends Operator {
    ObjectNotEqualsOperator() {
    }
    


    /**
     * Negates the left object's equals; a null left is unequal only to a non-null right.
     */
    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      if (left.fData != null) {
        val = !left.fData.equals(right.fData);
      } else {
        val = (right.fData != null);
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  

  
  /**
   * Behaves like ObjectNotEqualsOperator; it is used for the object code.
   */
  private static class ValueNotEqualsOperator extends Operator {
    ValueNotEqualsOperator() {
    }
    

    public void operateOn(Value left, Value right, MutableValue2 result) {
      boolean val = false;
      if (left.fData != null) {
        val = !left.fData.equals(right.fData);
      } else {
        val = (right.fData != null);
      }
      result.setDataAndType(val?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                         3);
    }
  }
  
  private static class AlwaysFalseOperator extends Operator {
    AlwaysFalseOperator() {
    }
    


    public void operateOn(Value left, Value right, MutableValue2 result) {
      result.setDataAndType(java.lang.Boolean.FALSE, 
                         3);
    }
  }

}
