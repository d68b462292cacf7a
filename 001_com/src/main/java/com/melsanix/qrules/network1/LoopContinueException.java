/*
 * A TaskException subtype whose toString returns just its class name.
 */
package com.melsanix.qrules.network1;

public class LoopContinueException extends TaskException {

  public String toString() {
    return "LoopContinueException";
  }

}
