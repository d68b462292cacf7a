package com.melsanix.qrules.network1;

/**
 * A specialized EvaluationException2 carrying only an error code.
 */
public class EmptyTokenInfo extends EvaluationException2 {

  /**
   * Constructs an instance of this class with the given error code.
   * 
   * @param code is the error code that caused this exception.
   */
  public EmptyTokenInfo(final int code) {
    // The exception carries only the code.
    super(code);
  }

}
