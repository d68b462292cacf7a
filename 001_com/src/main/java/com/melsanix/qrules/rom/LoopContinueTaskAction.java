package com.melsanix.qrules.rom;

/**
 * This class represents the continue statement within a loop statement.
 */

public class LoopContinueTaskAction extends TaskAction {
  public LoopContinueTaskAction(){
    // Passes its own code to TaskAction; LoopBreakTaskAction passes 10.
    super(11);
  }

  /**
   * Clones this LoopContinueTaskAction <code>Object</code>.
   *
   * @return clone of this <code>Object</code>
   * @exception CloneNotSupportedException Indicates that this <code>Object</code>
   * can not be cloned
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Adds no fields, so the inherited clone is enough.
    return super.clone();
  }

  /**
   * Defines the semantics for the <code>RecursiveOperation</code>
   * to call the correct AbstractROMObject visit method.
   * @param operation <code>RecursiveOperation</code> providing the operation
   */
  @Override
  public void doRecursive(RecursiveOperation operation) {
    // A leaf: only this node is visited.
    operation.operateOnLoopContinueTaskAction(this);
  }

  public String toString(){
    return "continue";
  }
}
