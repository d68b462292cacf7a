package com.melsanix.qrules.rom;

/**
 * Abstract base class for flow actions. The *_FA constants define the valid
 * types of flow action.
 */
public abstract class FlowAction extends AbstractROMObject {

    /**
     * Constructs a new FlowAction object with the given type.
     * 
     * @param flowActionType The type of this flow action.
     */
    public FlowAction(int flowActionType) {
        this.flowActionType = flowActionType;
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy. Subclasses holding references must copy them.
        return super.clone();
    }

    public abstract void doRecursive(RecursiveOperation op);

    /** Indicates this flow action executes a flow. */
    public static final int EXECUTE_FLOW_FA = 0;

    /** Indicates this flow action executes a task. */
    public static final int EXECUTE_TASK_FA = 1;

    /** Indicates this flow action is a conditional. */
    public static final int CONDITIONAL_FA = 2;

    /** Indicates the start of a flow. */
    public static final int START_FA = 3;

    /** Indicates the end of a flow. */
    public static final int END_FA = 4;

    /** Indicates the flow (or all flows) should be terminated. */
    public static final int ABORT_FA = 5;

    /**
     * Indicates the flow is to send the ruleset engine to a given step.
     * 
     * @see FlowAction
     * @see GotoFlowAction
     */
    public static final int GOTO_FA = 6;

    private int flowActionType;

    /**
     * Returns the type of this flow action.
     * 
     * @return The type of this flow action.
     */
    public int getFlowActionType() {
        return flowActionType;
    }
}
