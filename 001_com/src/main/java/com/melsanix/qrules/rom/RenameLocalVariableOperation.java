package com.melsanix.qrules.rom;

/**
 * This operation will rename the first local variable found with the
 * old name.
 * <p>
 * If the old name or the new name is null this operation will throw an
 * IllegalArgumentException.
 *
 */
public class RenameLocalVariableOperation extends AbstractRecursiveOperation {

    private boolean done = false;
    private String oldName;
    private String newName;

    /**
     * Construct a rename local variable operation.
     *
     * @param oldName The old name of the local variable to rename.
     * @param newName The new name of the local variable.
     *
     * @exception IllegalArgumentException if either is null.
     */
    public RenameLocalVariableOperation(String oldName, String newName) {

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
     * Will set the new name for a local variable.
     *
     * @param variable The local variable to rename.
     */
    public void operateOnLocalVariable(LocalVariable variable) {
        I18NString oldI18N = variable.getName();
        // This guard keeps the equals call below from failing on null.
        if (oldI18N == null || oldI18N.getValue() == null) {
            return;
        }

        if (!done && variable.getName().getValue().equals(oldName)) {
            // The whole name object is replaced with a new I18NString, using null for its second
            // argument.
            I18NString i18n = new I18NString(newName, null);
            variable.setName(i18n);
            done = true;
        }
    }
}
