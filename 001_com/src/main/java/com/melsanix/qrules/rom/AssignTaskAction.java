/*
 * Models assigning an expression to a named variable; both may be null, and the expression is
 * cloned and walked only when present.
 */
package com.melsanix.qrules.rom;

public class AssignTaskAction extends TaskAction
{
    // FIELDS
    private Expression expression;
    private String variableName;

    // CONSTRUCTORS
    public AssignTaskAction()
    {
        // Both fields stay null until set.
        super(3);
    }

    public AssignTaskAction(String variableName, Expression expression)
    {
        super(3);
        this.variableName = variableName;
        this.expression = expression;
    }

    // METHODS
    public Object clone() throws CloneNotSupportedException
    {
        AssignTaskAction retVal = (AssignTaskAction) super.clone();
        // The variable name is a String and is shared; only the expression needs a deep copy.
        if (expression != null)
            retVal.expression = (Expression) this.expression.clone();
        return retVal;
    }

    public void doRecursive(RecursiveOperation recursiveOperation)
    {
        recursiveOperation.operateOnAssignTaskAction(this);

        if (expression != null)
            expression.doRecursive(recursiveOperation);
    }

    public Expression getExpression()
    {
        return expression;
    }

    public String getVariableName()
    {
        return variableName;
    }

    public void setExpression(Expression expression)
    {
        this.expression = expression;
    }

    public void setVariableName(String nameOfVariable)
    {
        variableName = nameOfVariable;
    }

    public String toString()
    {
        // StringBuffer prints null for unset parts, so a default action renders as assign null =
        // null, while variable x and expression e give assign x = e.
        return new StringBuffer("assign ").append(variableName).append(
                " = ").append(expression).toString();
    }
}
