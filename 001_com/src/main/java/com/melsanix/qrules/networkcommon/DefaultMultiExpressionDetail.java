package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.eventdetails.MultiExpressionDetail;

/**
 * Concrete implementation of {@link com.melsanix.qrules.eventdetails.MultiExpressionDetail}.
 *
 * @see com.melsanix.qrules.eventdetails.MultiExpressionDetail
 */
public class DefaultMultiExpressionDetail extends MultiExpressionDetail {

    /**
     * Adds the expression detail as involved in this expression.
     *
     * @param expDetail
     */
    public void addExpressionDetail(ExpressionDetail expDetail) {
        // Sub-expressions are kept in the order added.
        expDetails.add(expDetail);
    }

    /**
     * set the value involved in this expression
     * 
     * @param value involved in this expression
     */
    public void setValueObject(ValueObject value) {
        // Sets only the value; operator and other fields of the superclass are left as they are.
        this.value = value;
    }
}
