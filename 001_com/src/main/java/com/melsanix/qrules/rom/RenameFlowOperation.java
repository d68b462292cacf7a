package com.melsanix.qrules.rom;

/**
 * This operation will rename a flow and all references to it.  This operation
 * will rename the first instance of a flow that it finds.
 *
 */
public class RenameFlowOperation extends AbstractRecursiveOperation {

    private boolean done = false;
    private String oldName;
    private String newName;

    /**
     * Construct a rename flow operation.
     *
     * @param oldName The old name of the flow.
     * @param newName The new name for the flow.
     *
     * @exception IllegalArgumentException if either is null.
     */
    public RenameFlowOperation(String oldName, String newName) {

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
     * Will set the new name for an execute flow action.
     *
     * @param executeFlow The execute flow action that has a reference
     * to a flow.
     */
    public void operateOnExecuteFlowFlowAction(ExecuteFlowFlowAction executeFlow) {
        // Fails with a NullPointerException if the action has no flow name, because equals is
        // called on that name.
        if (executeFlow.getFlowName().equals(oldName)) {
            executeFlow.setFlowName(newName);
        }
    }

    /**
     * Will rename a flow with the old name to the new name specified
     * in the constructor.  This can only be turned on once.  Once it
     * is done it will ignore any other flows named the same as it
     * originally found.
     *
     * @param flow The flow to rename.
     */
    public void operateOnFlow(Flow flow) {
        I18NString oldI18N = flow.getName();
        // Flows without a name value are skipped.
        if (oldI18N == null || oldI18N.getValue() == null) {
            return;
        }

        if (!done && oldI18N.getValue().equals(oldName)) {
            // The new I18NString is built with null as its second argument.
            I18NString i18n = new I18NString(newName, null);
            flow.setName(i18n);
            done = true;
        }
    }
}
