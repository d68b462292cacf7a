/*
 * Wraps another Operator so the right operand is recast before delegation: operateOn copies the
 * right value's data into a MutableValue2 created with the target type, calls adjustObject on it,
 * then passes the left value, that holder and the result to the wrapped operator. The array form
 * always throws UnsupportedOperationException.
 */
package com.melsanix.qrules.network1;

public class RhsTypeCastingOperator extends Operator
{

    private Operator baseOperator;
    private MutableValue2 rhsValue;
   
    public RhsTypeCastingOperator(Operator baseOperator, int rhsType)
    {
        super();
        this.baseOperator = baseOperator;
        // This one holder is created per operator and overwritten on each call, so baseOperator
        // receives the same object every time.
        this.rhsValue = new MutableValue2(null, rhsType);
    }

    public void operateOn(Value leftValue, Value rightValue, MutableValue2 result)
    {
        // Convert rightValue to new value of desired type,
        // then evaluate.
        rhsValue.setData(rightValue.fData);
        rhsValue.adjustObject();
        baseOperator.operateOn(leftValue, rhsValue, result);
    }

    public void operateOnArray(Value leftValue, Value [] rightValues, MutableValue2 result)
    {
        throw new UnsupportedOperationException(
            "operateOn(Value, Value[], MutableValue)");
    }

    public String toString()
    {
        return "RHSTypeCastingOperator(" + baseOperator + ")";
    }

}
