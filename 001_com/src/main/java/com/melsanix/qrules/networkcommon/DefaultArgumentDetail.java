/*
 * Wraps an argument's ExpressionDetail together with a declared type name. The type name maps to a
 * numeric category through PrimitiveUtil, and the argument prints as the expression followed by
 * its value in brackets.
 */
package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.eventdetails.ArgumentDetail;
import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.util.PrimitiveUtil;

/**
 * default implementation of {@link ArgumentDetail}
 */
public class DefaultArgumentDetail extends ArgumentDetail {

    /**
     * The type name is kept as passed in and is read only by getType.
     */
    private String type;
    
    public DefaultArgumentDetail(ExpressionDetail expDetail, String type) {
        super(expDetail);
        this.type = type;
    }

    /**
     * get the type of argument
     * @return 2 for numeric, 1 for boolean, 4 for date and 3 for any other type
     */
    public int getType() {
        // The checks run in this order, so a name that more than one PrimitiveUtil test accepts
        // gets the first match: numeric (2) beats boolean (1), which beats date (4), and anything
        // else falls to 3.
        if (PrimitiveUtil.canBeTreatedAsNumeric(type)) {
            return 2;
        } else if (PrimitiveUtil.canBeTreatedAsBoolean(type)) {
            return 1;
        } else if (PrimitiveUtil.canBeTreatedAsDate(type)) {
            return 4;
        } else {
            return 3;
        }
    }

    public String toString() {
        // For an expression that prints as "x" and whose value is 5, the result is "x[5]".
        return new StringBuffer(expDetail.toString()).append("[")
                                                     .append(expDetail.getValue())
                                                     .append("]")
                                                     .toString();
    }
}
