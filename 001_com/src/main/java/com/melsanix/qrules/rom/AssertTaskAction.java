/*
 * Models an assert task action over an optional simple expression, with a flag for adding to the
 * return list that starts false.
 */
package com.melsanix.qrules.rom;

public class AssertTaskAction extends TaskAction
{
    // FIELDS
    private boolean addToReturnList;
    private SimpleExp expression;

    // CONSTRUCTORS
    public AssertTaskAction()
    {
        // Leaves the expression null, which is why clone, doRecursive and toString all check it.
        this(null);
    }

    public AssertTaskAction(SimpleExp simpleExp)
    {
        super(4);
        expression = simpleExp;
        addToReturnList = false;
    }

    // METHODS
    public Object clone() throws CloneNotSupportedException
    {
        AssertTaskAction retVal = (AssertTaskAction) super.clone();
        // Deep-copies the expression so changes to the copy's expression do not reach the source.
        if (expression != null)
            retVal.expression = (SimpleExp) this.expression.clone();
        return retVal;
    }

    public void doRecursive(RecursiveOperation op)
    {
        op.operateOnAssertTaskAction(this);
        if (expression != null)
            expression.doRecursive(op);
    }

    public boolean getAddToReturnList()
    {
        return addToReturnList;
    }

    public SimpleExp getExpression()
    {
        return expression;
    }

    public void setAddToReturnList(boolean addToReturnList)
    {
        this.addToReturnList = addToReturnList;
    }

    public void setExpression(SimpleExp simpleExp)
    {
        expression = simpleExp;
    }

    public String toString()
    {
        // Renders assert followed by the expression, or the bare word assert when none is set.
        if (expression != null)
            return new StringBuffer("assert ").append(
                expression.toString()).toString();
        return "assert";
    }
}
