package com.melsanix.qrules.network1;

/**
 * This class provides a null check operation: it evaluates to true only if the
 * right hand side value is null. It is used when the left hand side is the null literal.
 */
public class NullCheckOperator extends Operator {

  /**
   * Stateless, so the single instance is shared by every caller.
   */
  private static final NullCheckOperator INSTANCE = new NullCheckOperator();

  /**
   * Disallow constructing instances of this class.
   */
  private NullCheckOperator() {
    super();
  }

  /**
   * Gets the static, singleton instance of this class.
   *
   * @return the static, singleton instance of this class.
   */
  public static NullCheckOperator getInstance() {
    return INSTANCE;
  }

  /**
   * Sets <code>true</code> if the second value holds no data; the first value is ignored.
   */
  public void operateOn(final Value v1, final Value v2, final MutableValue2 result) {
    // Only null gives TRUE; a value of zero or false still gives FALSE.
    result.setDataAndType((v2.fData == null ? Boolean.TRUE : Boolean.FALSE), 3);
  }

}
