/*
 * Holds a method parameter's type string and an optional data type string, with getters and
 * setters and a cloneable copy.
 */
package com.melsanix.qrules.util;

import java.io.Serializable;

/** 
 * <pre>
 * MethodParam
 * A method parameter.
 *</pre>
 * 
 */
public class MethodParam implements Serializable, Cloneable {
  /**
   * Stays null until setDataType is called, and unsetDataType puts it back to null.
   */
  private String dataType = null;

  private String paramType;

  public MethodParam() {
  }

  /**
   * constructor.
   */
  public MethodParam(String parametertype) {
    paramType = parametertype;
  }

  /**
   * Object.clone copies both fields; they hold Strings, which are immutable, so the copy shares no
   * state that can change.
   */
  public Object clone() throws CloneNotSupportedException {
    MethodParam param = (MethodParam) super.clone();
    return param;
  }

  public String getDataType() {
    return dataType;
  }

  public String getParamType() {
    return paramType;
  }

  public void setDataType(String type) {
    dataType = type;
  }

  public void setParamType(String type) {
    paramType = type;
  }

  public void unsetDataType() {
    dataType = null;
  }

}
