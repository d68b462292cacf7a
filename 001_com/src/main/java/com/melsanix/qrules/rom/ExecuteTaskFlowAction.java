package com.melsanix.qrules.rom;

/**
 * Executes the specified task.
 */
public class ExecuteTaskFlowAction extends FlowAction {

    /**
     * Constructs a new ExecuteTaskFlowAction object.
     */
    public ExecuteTaskFlowAction() {
        super(FlowAction.EXECUTE_TASK_FA);
    }

    private EntityRef taskRef = new EntityRef(null, "task", null);

    /**
     * Creates a deep-copy clone of this object.
     * 
     * @return A deep-copy clone of this object.
     * @throws CloneNotSupportedException if a clone cannot be made.
     */
    public Object clone() throws CloneNotSupportedException {
        ExecuteTaskFlowAction retVal = (ExecuteTaskFlowAction) super.clone();
        // The reference is mutable, so the clone gets its own copy and edits to it do not reach
        // the original.
        retVal.taskRef = (EntityRef) taskRef.clone();

        return retVal;
    }

    public void doRecursive(RecursiveOperation op) {
        // Visits this action first, then the task reference.
        op.operateOnExecuteTaskFlowAction(this);
        taskRef.doRecursive(op);
    }

    public EntityRef getEntityRef() {
        return taskRef;
    }

    public String getTaskGuid() {
        return taskRef.getGuid();
    }

    public String getTaskName() {
        return taskRef.getName();
    }

    public void setTaskGuid(String guid) {
        taskRef.setGuid(guid);
    }

    public void setTaskName(String taskName) {
        taskRef.setName(taskName);
    }

    public String toString() {
        // An unnamed task prints as execute task "null" because no null check is made.
        return new StringBuffer("execute task \"").append(taskRef.getName()).append("\"")
            .toString();
    }
}
