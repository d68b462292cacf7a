package com.melsanix.qrules.network1;

/**
 * The FalseOperator sets the result to false no matter what the inputs
 * are.  This is used for certain data types, datatype X operator
 * combinations, with one shared instance for all of them.
 */
public class FalseOperator extends Operator {
  /**
   * Stateless, so one shared instance serves every type and operator pair that maps here.
   */
  private static final FalseOperator INSTANCE = 
      new FalseOperator();

  private FalseOperator() {}
  
  public static FalseOperator getInstance() {
    return INSTANCE;
  }

  /**
   * Always yields FALSE with type code 3, whatever the operands, including null.
   */
  public void operateOn(Value left, Value right, MutableValue2 result) {    
    result.setDataAndType(java.lang.Boolean.FALSE, 
                       3);
  }
}
