package com.melsanix.qrules.rom;

/**
 * Executes the specified flow.
 */
public class ExecuteFlowFlowAction extends FlowAction {

    /**
     * Constructs a new ExecuteFlowFlowAction object.
     */
    public ExecuteFlowFlowAction() {
        super(FlowAction.EXECUTE_FLOW_FA);
    }

    /**
     * Creates a deep-copy clone of this object.
     * 
     * @return A deep-copy clone of this object.
     * @throws CloneNotSupportedException if a clone cannot be made.
     */
    public Object clone() throws CloneNotSupportedException {
        ExecuteFlowFlowAction retVal = (ExecuteFlowFlowAction) super.clone();
        // The reference is mutable, so the clone gets its own copy. Without it, setting the flow
        // guid or name on the copy would also change the original.
        retVal.flowRef = (EntityRef) flowRef.clone();

        return retVal;
    }

    public void doRecursive(RecursiveOperation op) {
        // Visits this action first, then the flow reference.
        op.operateOnExecuteFlowFlowAction(this);
        flowRef.doRecursive(op);
    }

    private EntityRef flowRef = new EntityRef(null, "flow", null);

    public EntityRef getEntityRef() {
        return flowRef;
    }

    public String getFlowGuid() {
        return flowRef.getGuid();
    }

    public String getFlowName() {
        return flowRef.getName();
    }

    public void setFlowGuid(String guid) {
        flowRef.setGuid(guid);
    }

    public void setFlowName(String flowName) {
        flowRef.setName(flowName);
    }

    public String toString() {
        // No null check is made here, so an unnamed flow prints as "execute flow null".
        return new StringBuffer("execute flow ").append(flowRef.getName()).toString();
    }
}
