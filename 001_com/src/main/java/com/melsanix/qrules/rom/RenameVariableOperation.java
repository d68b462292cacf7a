package com.melsanix.qrules.rom;

/**
 * This operation will rename all of the references to a variable and 
 * the variable itself.
 *
 */
public class RenameVariableOperation extends AbstractRecursiveOperation {

    private boolean done = false;
    private String oldName;
    private String newName;

    /**
     * Construct a rename variable operation.
     *
     * @param oldName The old name of the variable.
     * @param newName The new name for the variable.
     */
    public RenameVariableOperation(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Will look for an action names for the old name and replace them with
     * the new name.
     *
     * @param action The action that might have a variable name
     * associated with it.
     */
    public void operateOnAction(Action action) {
        // A null variable name on the action is tolerated.
        if (action.getVarName() != null && action.getVarName().equals(oldName)) {
            action.setVarName(newName);
        }
    }

    /**
     * Will rename a variable with the old name to the new name
     *
     * @param variable The variable to rename.
     */
    public void operateOnVariable(Variable variable) {
        if (!done && variable.getName().equals(oldName)) {
            variable.setName(newName);
            done = true;
        }
    }

    /**
     * Will rename a variable that is part of an expression.
     */
    public void operateOnVariableReference(VariableReference variableReference) {
        // Fails with a NullPointerException if the reference has no variable name.
        if (variableReference.getVarName().equals(oldName)) {
            variableReference.setVarName(newName);
        }
    }

}
