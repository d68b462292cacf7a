/*
 * A flow action that prints as "start" and, when walked, only reports itself to the operation,
 * having no children.
 */
package com.melsanix.qrules.rom;

public class StartFlowAction extends FlowAction {

  public StartFlowAction() {
    super(3);
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public void doRecursive(RecursiveOperation operation) {
    operation.operateOnStartFlowAction(this);
  }

  public String toString() {
    return "start";
  }
}
