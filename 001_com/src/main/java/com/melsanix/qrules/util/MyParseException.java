package com.melsanix.qrules.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * MyParseException extends the generated ParseException. It is used to provides
 * more descriptive messages into the caught exception.
 *
 */
public class MyParseException extends ParseException {
  /**
   * The ParseException this one wraps. It may be null.
   */
  protected ParseException root;

  protected String customMessage;

  /**
   * Constructor.
   */
  public MyParseException(String message, ParseException parseException) {
    this.customMessage = message;
    this.root = parseException;
  }

  /**
   * get the original message + customMessage
   */
  public String getMessage() {
    String originalMessage = root != null ? root.getMessage() : super.getMessage();
    // If no custom message was given, the text "null" is appended.
    return originalMessage + " " + this.customMessage;
  }

  /**
   * get the original exception
   */

  public Exception getRootException() {
    return root;
  }

  public void printStackTrace() {
    super.printStackTrace();
    // The root trace is printed after this exception's own trace, when a root exists.
    if (root != null) {
      System.err.println("Original Exception is:");
      root.printStackTrace();
    }
  }

  public void printStackTrace(PrintStream ps) {
    super.printStackTrace(ps);
    if (root != null) {
      ps.println("Original Exception is:");
      root.printStackTrace(ps);
    }
  }

  public void printStackTrace(PrintWriter pw) {
    super.printStackTrace(pw);
    if (root != null) {
      pw.println("Original Exception is3:");
      root.printStackTrace(pw);
    }
  }

}
