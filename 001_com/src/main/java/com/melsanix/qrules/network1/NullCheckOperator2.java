package com.melsanix.qrules.network1;

/**
 * This class provides a null check operation: it evaluates to true only if the
 * left hand side value is null.
 */
public class NullCheckOperator2 extends Operator {

  private static final NullCheckOperator2 INSTANCE = new NullCheckOperator2();

  /**
   * Disallow constructing instances of this class.
   */
  private NullCheckOperator2() {
    super();
  }

  /**
   * Gets the static, singleton instance of this class.
   *
   * @return the static, singleton instance of this class.
   */
  public static NullCheckOperator2 getInstance() {
    return INSTANCE;
  }

  /**
   * Sets <code>true</code> if the first value holds no data; the second value is ignored.
   */
  public void operateOn(final Value v1, final Value v2, final MutableValue2 result) {
    // The type is set to 3, the type used for Boolean results.
    result.setDataAndType((v1.fData == null ? Boolean.TRUE : Boolean.FALSE), 3);
  }

}
