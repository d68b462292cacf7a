package com.melsanix.qrules.util;

/**
 * Thrown by ConditionValueParser when a condition value does not follow the
 * expected form or does not fit the type of the condition.
 *
 */
public class ParseException extends Exception {

  /**
   * Not java.text.ParseException: DateUtil throws that one, and the parser turns it into this one.
   */
  public ParseException() {
    super();
  }

  public ParseException(String message) {
    super(message);
  }
}
