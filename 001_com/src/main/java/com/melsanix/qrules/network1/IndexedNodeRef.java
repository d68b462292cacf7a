package com.melsanix.qrules.network1;

/**
 * Thrown by a goto action; the code is the number of the step holding the action and the
 * ordinal is the number of the step to go to.
 */
public class IndexedNodeRef extends EvaluationException2 {

  private int targetStepNumber;

  public IndexedNodeRef(final int stepNumber, final int targetStepNumber) {
    super(stepNumber);
    this.targetStepNumber = targetStepNumber;
  }

  /**
   * Returns the step to go to, not the code of the step that threw.
   */
  public int getOrdinal() {
    return this.targetStepNumber;
  }

}
