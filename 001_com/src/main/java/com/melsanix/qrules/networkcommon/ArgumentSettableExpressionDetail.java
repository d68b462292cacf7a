package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.eventdetails.ArgumentDetail;

/**
 * expressions that have arguments should implement this interface 
 */
public interface ArgumentSettableExpressionDetail extends SettableExpressionDetail {
    /**
     * add method arguments to the expression detail
     * @param argDetail argument information
     */
    public void addArgumentDetail(ArgumentDetail argDetail);
}
