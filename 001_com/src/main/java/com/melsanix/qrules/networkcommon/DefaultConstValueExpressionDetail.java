package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.ConstantValueExpressionDetail;

/**
 * Concrete implementation of {@link com.melsanix.qrules.eventdetails.ConstantValueExpressionDetail}.
 *
 * @see com.melsanix.qrules.eventdetails.ConstantValueExpressionDetail
 */
public class DefaultConstValueExpressionDetail extends ConstantValueExpressionDetail
    implements SettableExpressionDetail {

    /**
     * Sets the operator for the expression this detail represents.
     *
     * @param operator expression's operator
     */
    public void setOperator(String operator) {
        // Used as the prefix of toString, so a missing operator prints as "null".
        this.operator = operator;
    }

    /**
     * Sets the value object for the expression this detail represents.
     *
     * @param value expression's value object.
     */
    public void setValueObject(ValueObject value) {
        this.value = value;
    }

    /**
     * Gets the string presentation of this expression detail.
     *
     * @return a string.
     */
    public String toString() {
        // Formats as operator, space, value; for example operator "+" and value 3 give "+ 3".
        return new StringBuffer(operator + " ").append(value).toString();
    }
}
