package com.melsanix.qrules.network1;

/**
 * Thrown by an exit action to end the current flow; the code is the number of the step.
 */
public class ExitFlowException extends EmptyTokenInfo {

  /**
   * Carries only the step number; no message is set here.
   */
  public ExitFlowException(final int stepNumber) {
    super(stepNumber);
  }

}
