package com.melsanix.qrules.rom;

/**
 * This operation will rename a task and all references to it.  This operation
 * will rename the first instance of a task that it finds.
 *
 */
public class RenameTaskOperation extends AbstractRecursiveOperation {

    private boolean done = false;
    private String oldName;
    private String newName;

    /**
     * Construct a rename task operation.
     *
     * @param oldName The old name of the task.
     * @param newName The new name for the task.
     *
     * @exception IllegalArgumentException if either is null.
     */
    public RenameTaskOperation(String oldName, String newName) {

        if (oldName == null) {
            throw new IllegalArgumentException("The oldName must not be null.");
        }

        if (newName == null) {
            throw new IllegalArgumentException("The newName must not be null.");
        }

        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Will set the new name for an execute task flow action.
     *
     * @param executeTask The execute task flow action that has a reference
     * to a task.
     */
    public void operateOnExecuteTaskFlowAction(ExecuteTaskFlowAction executeTask) {
        // oldName is non-null, so a null task name on the action simply does not match.
        if (oldName.equals(executeTask.getTaskName())) {
            executeTask.setTaskName(newName);
        }
    }

    /**
     * Will rename a task with the old name to the new name specified
     * in the constructor.  This can only be turned on once.  Once it
     * is done it will ignore any other tasks named the same as it
     * originally found.
     *
     * @param task The task to rename.
     */
    public void operateOnTask(Task task) {
        I18NString oldI18N = task.getName();
        // Tasks without a name value are skipped.
        if (oldI18N == null || oldI18N.getValue() == null) {
            return;
        }

        if (!done && oldI18N.getValue().equals(oldName)) {
            // The new I18NString is built with null as its second argument.
            I18NString i18n = new I18NString(newName, null);
            task.setName(i18n);
            done = true;
        }
    }
}
