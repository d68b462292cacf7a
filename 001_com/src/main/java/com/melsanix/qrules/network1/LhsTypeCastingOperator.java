package com.melsanix.qrules.network1;

/**
 * This implementation of the 'Operator' interface allows for preprocessing the
 * Lhs Operand to a specific type before delegating the call to another
 * designated Operator.
 *
 **/
public class LhsTypeCastingOperator extends Operator {

    /**
     * The LHS holder is created once with the target type and reused on every call, which makes
     * this operator unsafe for concurrent calls.
     */
    public LhsTypeCastingOperator(Operator delegate, int lhsType) {
        _delegate = delegate;
        _lhsValue = new MutableValue2(null, lhsType);
    }

    /**
     * Convert lhs to lhsType, and delegate the call to 'operateOn' method of
     * the 'delegate' operator instance.
     *
     * @param lhs
     *            the lhs operand
     * @param rhs
     *            the rhs operand
     * @param result
     *            the result
     *
     * @see Operator#operateOn(Value, Value, MutableValue2)
     */
    public void operateOn(Value lhs, Value rhs, MutableValue2 result) {
        // Only the data is copied; the type fixed in the constructor stays, so adjustObject
        // converts the LHS to it.
        _lhsValue.setData(lhs.fData);
        _lhsValue.adjustObject();
        _delegate.operateOn(_lhsValue, rhs, result);
    }

    /**
     * Not supported; always throws an UnsupportedOperationException.
     *
     * @param lhs
     *            the Lhs Value
     * @param rhs
     *            the array of Rhs Values
     * @param result
     *            the mutable result
     *
     * @see Operator#operateOnArray(Value, Value[], MutableValue2)
     */
    public void operateOnArray(Value lhs, Value[] rhs, MutableValue2 result) {
        // Only operateOn is supported through this operator.
        throw new UnsupportedOperationException(
                "operateOn(Value, Value[], MutableValue)");
    }

    /**
     * Returns a String representation of this object.
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "LHSTypeCastingOperator(" +
                BvValueTypes.getTypeName(_lhsValue.fType) +
                ")" + ", DelegateOperator: " + _delegate;
    }

    private Operator _delegate;

    private MutableValue2 _lhsValue;

}
