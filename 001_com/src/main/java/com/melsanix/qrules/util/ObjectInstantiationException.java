/*
 * Checked exception for failures while creating an object, which can carry a root Exception. The
 * print methods first print this exception's own trace, then the root's trace under a header line.
 * toString adds a product prefix.
 */
package com.melsanix.qrules.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * ObjectInstantiationException
 * Represents an exception while instanciating objects
 */

public class ObjectInstantiationException extends Exception {
  protected Exception root;

  public ObjectInstantiationException() {
    super();
  }

  /**
   * Only the root is stored, so getMessage on this exception returns null.
   */
  public ObjectInstantiationException(Exception exception) {
    root = exception;
  }

  public ObjectInstantiationException(String errorMessage) {
    super(errorMessage);
  }

  /**
   * Constructor.
   */
  public ObjectInstantiationException(String message, Exception root) {
    // The detail message is copied from root, so root must not be null here.
    super(root.getMessage());
    this.root = root;
  }

  /**
   * getter for rootException
   */
  public Exception getRootException() {
    return root;
  }

  public void printStackTrace() {
    super.printStackTrace();
    // The root trace is printed only when a root was given.
    if (root != null) {
      System.err.println("Original Exception is:");
      root.printStackTrace();
    }
  }

  /**
   * print the stack trace.
   */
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

  /**
   * to string.
   */
  public String toString() {
    // Places the "QuickRules ERROR: " prefix before the standard class-and-message text.
    return "QuickRules ERROR: " + super.toString();
  }
}
