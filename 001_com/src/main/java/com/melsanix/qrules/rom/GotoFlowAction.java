package com.melsanix.qrules.rom;

public class GotoFlowAction extends FlowAction {

    /**
     * Constructs a new GotoFlowAction object.
     */
    public GotoFlowAction() {
        super(FlowAction.GOTO_FA);
    }

    public Object clone() throws CloneNotSupportedException {
        GotoFlowAction retVal = (GotoFlowAction) super.clone();

        return retVal;
    }

    public void doRecursive(RecursiveOperation recursiveOperation) {
        recursiveOperation.operateOnGotoFlowAction(this);
    }

    /**
     * -1 means no target has been set yet.
     */
    private int targetStepNumber = -1;

    /**
     * Returns the number of the target step.
     * 
     * @return The number of the target step.
     */
    public int getTargetStepNumber() {
        return targetStepNumber;
    }

    /**
     * Sets the number of the target step.
     * 
     * @param targetStepNumber The number of the target step.
     */
    public void setTargetStepNumber(int targetStepNumber) {
        this.targetStepNumber = targetStepNumber;
    }

    public String toString() {
        return new StringBuffer("goto step ").append(targetStepNumber).toString();
    }
}
