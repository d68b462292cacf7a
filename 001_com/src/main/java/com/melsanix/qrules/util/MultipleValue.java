/*
 * A Value that wraps a list of Values, which In reads to match against any one of them.
 */
package com.melsanix.qrules.util;

import java.util.ArrayList;
import java.util.List;

/** 
 * MultipleValue 
 *
 */

public class MultipleValue extends Value {
  List valueList;

  /**
   * constuctor
   */
  public MultipleValue() {
    // Passes the string "null" to the Value constructor.
    super("null");
    valueList = new ArrayList(5);
  }

  public MultipleValue(List values) {
    super("null");
    // The caller's list is stored as given, so later changes on either side show in both.
    valueList = values;
  }

  public void addValue(Value value) {
    valueList.add(value);
  }

  public List getValues() {
    return valueList;
  }

  public void setValues(List valuesList) {
    valueList = valuesList;
  }
}
