package com.melsanix.qrules.network1;

/**
 * Thrown by a break task to leave the enclosing loop.
 */
public class LoopBreakException extends TaskException {

  /**
   * Gives only the class name, never a message.
   */
  public String toString() {
    return "LoopBreakException";
  }

}
