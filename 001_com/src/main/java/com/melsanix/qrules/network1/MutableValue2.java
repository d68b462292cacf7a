package com.melsanix.qrules.network1;

/**
 * This type of a Value is mutable.
 */
public class MutableValue2 extends Value {

  /**
   * Constructs a value holding the given data and type.
   * 
   * @param data is the data held by the value.
   * @param type is the type of data held by the value.
   */
  public MutableValue2(final Object data, final int type) {
    super(data, type);
  }

  /**
   * Sets the data held in this value - doesn't change the type..
   *
   * @param data is the new data value to be set.
   */
  public void setData(final Object data) {
    // Only the data is replaced. The type stays as it was, so the caller must keep the two
    // consistent.
    fData = data;
  }

  /**
   * Sets the data held in this value along with its type.
   * 
   * @param data is the new data value to be set.
   * @param type is the new type of the data in the value.
   */
  public void setDataAndType(final Object data, final int type) {
    // Operators reuse the same result object, so data and type are overwritten together.
    fData = data;
    fType = type;
  }

}
