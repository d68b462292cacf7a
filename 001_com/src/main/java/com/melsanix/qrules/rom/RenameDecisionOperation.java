package com.melsanix.qrules.rom;

/**
 * This operation would rename a decision.  Only the first decision found
 * with the old name is renamed; the done flag guards this.
 */
public class RenameDecisionOperation
    extends AbstractRecursiveOperation {

    private boolean done = false;
    private String oldName;
    private String newName;

    /**
     * Construct a rename decision operation.
     *
     * @param oldName The old name we are changing.
     * @param newName The name we are changing it to.
     *
     * @exception IllegalArgumentException if either name is null.
     */
    public RenameDecisionOperation(String oldName, String newName) {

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
     * Will change a decision's name to the new name.
     *
     * @param decision
     */
    public void operateOnDecision(Decision decision) {
        I18NString oldI18N = decision.getName();
        // Skips unnamed decisions so the equals call below cannot fail on null.
        if (oldI18N == null || oldI18N.getValue() == null) {
            return;
        }

        if (!done && oldI18N.getValue().equals(oldName)) {
            // The new name replaces the whole I18NString, using null for its second argument.
            I18NString i18n = new I18NString(newName, null);
            decision.setName(i18n);
            done = true;
        }
    }

    /**
     * Will rename an if then decision
     *
     * @param ifThenDecision The decision that will be changed.
     */
    public void operateOnIfThenBlockFA(IfThenBlockFA ifThenDecision) {
        // Calling equals on oldName, which is checked non-null, tolerates a null decision name on
        // the block.
        if (oldName.equals(ifThenDecision.getDecisionName())) {
            ifThenDecision.setDecisionName(newName);
        }
    }
}
