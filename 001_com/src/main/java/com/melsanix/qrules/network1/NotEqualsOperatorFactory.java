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
  
  /**
   * Type groups match LessThanOperatorFactory; codes 11 to 13 always yield false, as does an
   * unknown code's exception path aside.
   */
  public static Operator forType(int type) {
    Operator retVal = null;
    
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        retVal = comparableNotEquals;
        break;
      case 3:
        retVal = objectNotEquals;
        break;
      case 10:
        retVal = valueNotEquals;
        break;
      case 11:
      case 12:
      case 13:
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
      if (left.fData == null) {
        // Null differs from any non-null value and equals null.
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
  
  /**
   * Not returned by forType, which uses the shared FalseOperator.
   */
  private static class AlwaysFalseOperator extends Operator {
    AlwaysFalseOperator() {
    }
    


    public void operateOn(Value left, Value right, MutableValue2 result) {
      result.setDataAndType(java.lang.Boolean.FALSE, 
                         3);
    }
  }

}
