/*
 * A data-free flow action of type END_FA: cloning adds nothing to the superclass copy, a visitor
 * sees only this node, and it prints as "end".
 */
package com.melsanix.qrules.rom;

public class EndFlowAction extends FlowAction {

    public EndFlowAction() {
        super(FlowAction.END_FA);
    }

    public Object clone() throws CloneNotSupportedException {
        EndFlowAction retVal = (EndFlowAction) super.clone();

        return retVal;
    }

    public void doRecursive(RecursiveOperation op) {
        op.operateOnEndFlowAction(this);
    }

    public String toString() {
        return "end";
    }
}
