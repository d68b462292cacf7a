package com.melsanix.qrules.network1;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides methods to work on given values.
 */
public abstract class Operator {

  /**
   * The map is sized for the codes, but it also holds both upper and lower case keys.
   */
  private static final Map operatorNameToCode = new HashMap(21);
  private static final Map codeToOperatorName = new HashMap(21);

  static {
    operatorNameToCode.put("<", new Integer(0));
    operatorNameToCode.put("<=", new Integer(1));
    operatorNameToCode.put(">", new Integer(2));
    operatorNameToCode.put(">=", new Integer(3));
    operatorNameToCode.put("=", new Integer(4));
    operatorNameToCode.put("!=", new Integer(5));
    operatorNameToCode.put("IN", new Integer(6));
    // Both cases are stored, so the usual lookups need no lowercasing.
    operatorNameToCode.put("in", new Integer(6));
    operatorNameToCode.put("NOT IN",  new Integer(7));
    operatorNameToCode.put("not in",  new Integer(7));
    operatorNameToCode.put("LIKE", new Integer(8));
    operatorNameToCode.put("like", new Integer(8));
    operatorNameToCode.put("NOT LIKE", new Integer(9));
    operatorNameToCode.put("not like", new Integer(9));
    operatorNameToCode.put("BETWEEN", new Integer(10));
    operatorNameToCode.put("between", new Integer(10));
    operatorNameToCode.put("NOT BETWEEN", new Integer(11));
    operatorNameToCode.put("not between", new Integer(11));
    operatorNameToCode.put("BELONGS TO", new Integer(12));
    operatorNameToCode.put("belongs to", new Integer(12));
    operatorNameToCode.put("DOES NOT BELONG TO", new Integer(13));
    operatorNameToCode.put("does not belong to", new Integer(13));
    operatorNameToCode.put("+", new Integer(14));
    operatorNameToCode.put("-", new Integer(15));
    operatorNameToCode.put("*", new Integer(16));
    operatorNameToCode.put("/", new Integer(17));
    operatorNameToCode.put("OR", new Integer(20));
    operatorNameToCode.put("or", new Integer(20));
    operatorNameToCode.put("AND", new Integer(21));
    operatorNameToCode.put("and", new Integer(21));
    operatorNameToCode.put("NOT", new Integer(22));
    operatorNameToCode.put("not", new Integer(22));

    // 18 and 19 are the unary minus and plus signs
    codeToOperatorName.put(new Integer(0), "<");
    codeToOperatorName.put(new Integer(1), "<=");
    codeToOperatorName.put(new Integer(2), ">");
    codeToOperatorName.put(new Integer(3), ">=");
    codeToOperatorName.put(new Integer(4), "=");
    codeToOperatorName.put(new Integer(5), "!=");
    codeToOperatorName.put(new Integer(6), "in");
    codeToOperatorName.put(new Integer(7),  "not in");
    codeToOperatorName.put(new Integer(8), "like");
    codeToOperatorName.put(new Integer(9), "not like");
    codeToOperatorName.put(new Integer(10), "between");
    codeToOperatorName.put(new Integer(11), "not between");
    codeToOperatorName.put(new Integer(12), "belongs to");
    codeToOperatorName.put(new Integer(13), "does not belong to");
    codeToOperatorName.put(new Integer(14), "+");
    codeToOperatorName.put(new Integer(15), "-");
    codeToOperatorName.put(new Integer(16), "*");
    codeToOperatorName.put(new Integer(17), "/");
    codeToOperatorName.put(new Integer(18), "-");
    codeToOperatorName.put(new Integer(19), "+");
    codeToOperatorName.put(new Integer(20), "or");
    codeToOperatorName.put(new Integer(21), "and");
    codeToOperatorName.put(new Integer(22), "not");
  }

  /**
   * Gets the name of the operator - to be used mainly for printing to screen.
   *
   * @param operator is the code of the operator for which the name is to be got.
   * @return the name corresponding to the given operator code, or <code>null</code> if the given operator does not
   * have a name.
   */
  public static String getOperatorName(final int operator) {
    // Codes not in the map, such as -1, give null.
    return (String)codeToOperatorName.get(new Integer(operator));
  }

  /**
   * Gets the code corresponding to this operator name.
   *
   * @param operatorStr The string (sign) of the operator whose code is to be got
   * @return the operator code or <code>-1</code> as default if it is not defined.
   */
  public static int getOperatorCode(final String operatorStr) {
    // An exact match is tried first. Lowercasing catches mixed case, such as "Not In", that is not
    // stored directly. A null argument throws NullPointerException.
    Integer intObject = (Integer)(operatorNameToCode.get(operatorStr));
    if (intObject == null) {
      intObject = (Integer)(operatorNameToCode.get(operatorStr.toLowerCase()));
    }
    if (intObject != null) {
      return intObject.intValue();
    }
    return -1;
  }

  /**
   * Operates with two given values and sets its result in third argument.
   * 
   * @param v1 is the first value.
   * @param v2 is the second value.
   * @param result is the mutable value where the result is to be set.
   */
  public abstract void operateOn(Value v1, Value v2, MutableValue2 result);

  /**
   * Operates with the given left hand side value and array of values on the right hand side and
   * sets its result in third argument.
   * 
   * @param v1 is the left hand side value.
   * @param v2 is the array of values on the right hand side.
   * @param result is the mutable value where the result is to be set.
   */
  public void operateOnArray(final Value v1, final Value v2[], final MutableValue2 result) {
    // The default throws. Only operators that take a list of right-hand values, such as
    // InOperator, override it.
    throw new UnsupportedOperationException("operateOn(Value, Value[], MutableValue)");
  }

}
