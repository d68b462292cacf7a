/*
 * A task action with type code 9 that points at a decision table through an EntityRef it owns. The
 * guid and name accessors read and write that reference directly. Cloning copies the reference,
 * and a visitor walks the action and then the reference.
 */
package com.melsanix.qrules.rom;

public class EvaluateTableTaskAction extends TaskAction {

    public EvaluateTableTaskAction() {
        super(9);
    }

    public Object clone() throws CloneNotSupportedException {
        EvaluateTableTaskAction retVal = (EvaluateTableTaskAction) super.clone();
        // Gives the clone its own reference, so renaming the table on one copy leaves the other
        // unchanged.
        retVal.decisionTableRef = (EntityRef) decisionTableRef.clone();

        return retVal;
    }

    public void doRecursive(RecursiveOperation op) {
        op.operateOnEvaluateTableTaskAction(this);
        decisionTableRef.doRecursive(op);
    }

    private EntityRef decisionTableRef = new EntityRef();

    public String getDecisionTableGuid() {
        return decisionTableRef.getGuid();
    }

    public String getDecisionTableName() {
        return decisionTableRef.getName();
    }

    public EntityRef getEntityRef() {
        return decisionTableRef;
    }

    public void setDecisionTableGuid(String decisionTableGuid) {
        decisionTableRef.setGuid(decisionTableGuid);
    }

    public void setDecisionTableName(String decisionTableName) {
        decisionTableRef.setName(decisionTableName);
    }

    public String toString() {
        // Without a name, for example when only a guid is set, the text drops the quoted part.
        if (decisionTableRef.getName() != null) {
            return new StringBuffer("evaluate table \"")
                .append(decisionTableRef.getName())
                .append("\"")
                .toString();
        }
        
        return "evaluate table";
    }
}
