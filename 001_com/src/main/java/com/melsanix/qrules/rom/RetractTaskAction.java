/*
 * Task action that carries a type name, renders itself as "retract " followed by that name, and in
 * doRecursive passes only itself to the operation.
 */
package com.melsanix.qrules.rom;

public class RetractTaskAction extends TaskAction {

    private String typeName;

    public RetractTaskAction(){
        this(null);
    }
    public RetractTaskAction(String typeName) {
        // Passes the fixed value 5 to TaskAction; the no-argument constructor leaves the type name
        // null.
        super(5);
        this.typeName = typeName;
    }
    public Object clone() throws CloneNotSupportedException{
        RetractTaskAction retVal = (RetractTaskAction)super.clone();
        return retVal;
    }
    public void doRecursive(RecursiveOperation operation) {
        operation.operateOnRetractTaskAction(this);
    }
    public String getTypeName() {
        return typeName;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public java.lang.String toString(){
        return "retract "+typeName;
    }

}
