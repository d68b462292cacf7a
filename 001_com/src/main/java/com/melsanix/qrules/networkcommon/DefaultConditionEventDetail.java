package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.eventdetails.ExpressionDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of {@link com.melsanix.qrules.eventdetails.ConditionEventDetail}.
 *
 * @see com.melsanix.qrules.eventdetails.ConditionEventDetail
 */
public class DefaultConditionEventDetail extends ConditionEventDetail {

    private ExpressionDetail lhs;
    private ExpressionDetail rhs;
    private String           comprator;
    private List             businessObjects;

    /**
     * Every detail starts with the satisfied flag false; setWasSatisfied changes it afterwards.
     */
    public DefaultConditionEventDetail(String projectName, String rulesetName, String[] ruleNames) {
        super(projectName, rulesetName, ruleNames, false);
    }

    /**
     * Gets the business objects involved in condition.
     *
     * @return the business objects involved in this condition.
     */
    public List getBusinessObjectsInvolvedInCondition() {
        // Never returns null; when no list was set, a new empty list is handed out, so adding to
        // it does not affect this object.
        return (businessObjects != null) ? businessObjects : new ArrayList();
    }

    /**
     * Gets the comparator used in the condition.
     *
     * @return the comparator. It would be one of the contants specified in the
     *         <code>ConditionEventDetail</code>
     *
     * @see com.melsanix.qrules.eventdetails.ConditionEventDetail#EQUALS_COMP
     * @see com.melsanix.qrules.eventdetails.ConditionEventDetail#GREATER_THAN_COMP
     * @see com.melsanix.qrules.eventdetails.ConditionEventDetail#GREATER_THAN_EQUALS_COMP
     * @see com.melsanix.qrules.eventdetails.ConditionEventDetail#LESS_THAN_COMP
     * @see com.melsanix.qrules.eventdetails.ConditionEventDetail#LESS_THAN_EQUALS_COMP
     * @see com.melsanix.qrules.eventdetails.ConditionEventDetail#NOT_EQUALS_COMP
     */
    public int getComparator() {
        // initialize must run before the lookup so compMap is filled.
        initialize();

        // The comparator string must be a key in compMap; an unset or unknown string gives a null
        // lookup and the unboxing throws NullPointerException.
        int comparator = ((Integer) compMap.get(comprator)).intValue();
        return comparator;
    }

    /**
     * Gets the first expression's detail involved in the condition.
     *
     * @return a <code>ExpressionDetail</code> object
     */
    public ExpressionDetail getLeftSideValue() {
        return lhs;
    }

    /**
     * Gets the second expression's detail involved in this condition.
     *
     * @return a <code>ExpressionDetail</code> object
     */
    public ExpressionDetail getRightSideValue() {
        return rhs;
    }

    /**
     * Sets the business objects involved in this condition.
     *
     * @param businessObjects
     */
    public void setBusinessObjectsInvolvedInCondition(List businessObjects) {
        // The list is stored as given, so later changes by the caller show through the getter.
        this.businessObjects = businessObjects;
    }

    /**
     * Sets the comparator involved in this condition.
     *
     * @param comp comparator.
     */
    public void setComparator(String comp) {
        this.comprator = comp;
    }

    /**
     * Sets the first expression details used in the condition.
     *
     * @param lhs expression's details.
     */
    public void setLHS(ExpressionDetail lhs) {
        this.lhs = lhs;
    }

    /**
     * Sets the second expression's details used in the condition.
     *
     * @param rhs expression detail
     */
    public void setRHS(ExpressionDetail rhs) {
        this.rhs = rhs;
    }

    public void setWasSatisfied(boolean wasSatisfied) {
        this.wasSatisfied = wasSatisfied;
    }

    /**
     * Gets the string representation of this condition event detail.
     *
     * @return a string.
     */
    public String toString() {
        // A null side or comparator prints as "null", for example "a > null" when no right side
        // was set.
        return new StringBuffer(lhs + " ").append(comprator + " ").append(rhs).toString();
    }
}
