package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.ValueObject;

/**
 * An expression detail whose operator and value object can be set.
 */
public interface SettableExpressionDetail
{
    public void setOperator(String operator);
    public void setValueObject(ValueObject valueObject);
}
