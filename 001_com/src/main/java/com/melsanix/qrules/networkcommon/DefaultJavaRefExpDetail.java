package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.eventdetails.ArgumentDetail;
import com.melsanix.qrules.eventdetails.JavaReferenceExpressionDetail;

/**
 * Concrete implementation of {@link com.melsanix.qrules.eventdetails.JavaReferenceExpressionDetail}.
 *
 * @see com.melsanix.qrules.eventdetails.JavaReferenceExpressionDetail
 */
public class DefaultJavaRefExpDetail extends JavaReferenceExpressionDetail
    implements ArgumentSettableExpressionDetail {

    /**
     * Class and member names are kept for toString, which prints them as class.member.
     */
    public DefaultJavaRefExpDetail(String className, String memberName) {
        super(className, memberName);
    }

    /**
     * Add the method's argument detail as involved in this expression.
     *
     * @param argDetail an <code>ArgumentDetail</code> object
     */
    public void addArgumentDetail(ArgumentDetail argDetail) {
        // Arguments are kept in the order they are added.
        arguments.add(argDetail);
    }

    /**
     * Sets the operator involved in the expression this detail represents.
     *
     * @param operator expression's operator.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Sets expression's value object.
     *
     * @param value expression's value.
     */
    public void setValueObject(ValueObject value) {
        this.value = value;
    }

    /**
     * Gets the expression's string representation.
     *
     * @return a string.
     */
    public String toString() {
        // For example operator "new", class "Foo" and member "bar" give "new Foo.bar".
        return new StringBuffer(operator + " ").append(className).append(".").append(memberName)
                                               .toString();
    }
}
