/*
 * A task action with type code 2 that wraps an optional SimpleExp to execute. Null is allowed
 * throughout, so clone, visitor traversal and toString each check for it before touching the
 * expression.
 */
package com.melsanix.qrules.rom;

public class ExecuteTaskAction extends TaskAction {

    public ExecuteTaskAction() {
        this(null);
    }

    public ExecuteTaskAction(SimpleExp expression) {
        super(2);
        this.expression = expression;
    }

    private SimpleExp expression;

    public Object clone() throws CloneNotSupportedException {
        ExecuteTaskAction retVal = (ExecuteTaskAction) super.clone();

        if (expression != null) {
            // Deep-copies the expression so the clone can be edited without affecting this action.
            retVal.expression = (SimpleExp) expression.clone();
        }

        return retVal;
    }

    public void doRecursive(RecursiveOperation recursiveOperation) {
        // The visitor sees the action first, then the expression's own tree.
        recursiveOperation.operateOnExecuteTaskAction(this);

        if (expression != null) {
            expression.doRecursive(recursiveOperation);
        }
    }

    public SimpleExp getExpression() {
        return expression;
    }

    public void setExpression(SimpleExp simpleExp) {
        expression = simpleExp;
    }

    public String toString() {
        if (expression != null) {
            return new StringBuffer("execute ").append(expression.toString()).toString();
        }
        
        return "execute";
    }
}
