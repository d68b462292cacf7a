package com.melsanix.qrules.rom;

/**
 * This class represents the break statement within a loop statement.
 */

public class LoopBreakTaskAction extends TaskAction {
  public LoopBreakTaskAction(){
    // Passes its own code to TaskAction; LoopContinueTaskAction passes 11.
    super(10);
  }

  /**
   * Clones this LoopBreakTaskAction <code>Object</code>.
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
    operation.operateOnLoopBreakTaskAction(this);
  }

  public String toString(){
    return "break";
  }
}
