/*
 * Marker subtype for constant-value expressions; MultiExpressionDetail checks for it when reading
 * a sub-expression's operator.
 */
package com.melsanix.qrules.eventdetails;

public abstract class ConstantValueExpressionDetail extends ExpressionDetail
{
}
