package com.melsanix.qrules.network1;

/**
 * Thrown by an abort action to end the whole run; the code is the number of the step.
 */
public class AbortFlowException extends NamedTokenInfo {

  /**
   * The message is stored as the token name; getAbortMessage reads it back.
   */
  public AbortFlowException(final int stepNumber, final String message) {
    super(stepNumber, message);
  }

  public String getAbortMessage() {
    return getName();
  }

}
