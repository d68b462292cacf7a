package com.melsanix.qrules.engine;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Corresponds to a Rule in the Java Rules Engine.
 * <p>
 * This class defines the interface and static Strings
 * used by the ruleset API.  Also, a Rule contains
 * no information about its contents;  it is simply
 * as container for other Rule Elements such as
 * Preconditions and Actions.
 *
 */
public abstract class AbstractRule implements Serializable, Cloneable {

    /**
     * A helpful constant for setting the rule status to "active".
     */
    public static final String ACTIVE = "active";
    /**
     * A helpful constant for setting the rule priority to 75000.
     */
    public static final int HIGH = 75000;
    /**
     * A helpful constant for setting the rule status to "inactive".
     */
    public static final String INACTIVE = "inactive";
    /**
     * A helpful constant for setting the rule priority to 25000.
     */
    public static final int LOW = 25000;
    /**
     * A helpful constant for setting the rule priority to 100000.
     */
    public static final int MAXIMUM = 100000;
    /**
     * A helpful constant for setting the rule priority to 50000.
     */
    public static final int MEDIUM = 50000;
    /**
     * A helpful constant for setting the rule priority to 0.
     */
    public static final int MINIMUM = 0;
    /**
     * A helpful constant for the default rule priority 50000.
     */
    public static final int DEFAULT = 50000;

    /**
     * Determines if this rule is a Base Rule.
     * If True, it is a base rule used by a decision table.
     */
    protected boolean baseRule = false;
    protected String name;
    /**
     * Priorities are expected to lie between MINIMUM (0) and MAXIMUM (100000). A new rule starts
     * at DEFAULT, 50000, the same value as MEDIUM.
     */
    protected int priority = DEFAULT;
    protected String status = ACTIVE;

    /**
     * Every rule gets its own empty Properties, so getProperty returns null, or the given default,
     * until a key is set.
     */
    protected Properties ruleProperties = new Properties();

    public AbstractRule() {
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone()
            throws CloneNotSupportedException {

        // This shallow clone shares ruleProperties, so setting a property on the copy also sets it
        // on the original.
        return super.clone();
    }

    /**
     * getEffectivedate
     *
     * Returns the effective date of this rule as a String.
     *
     * @return String
     */
    public abstract String getEffectivedate();

    /**
     * Returns the name of this rule.
     *
     * @return The name string.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns an array of the names of the preconditions in this rule.
     *
     * @return The precondition names array
     */
    public abstract String[] getPreconditionNames();

    /**
     * Returns the priority of this rule.
     *
     * @return the priority number.
     *
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the property associated with the specified key in this rule.
     *
     * @param key The property name key.
     *
     * @return The property.
     *
     * @see #propertyNames
     */
    public String getProperty(String key) {
        // java.util.Properties also searches its defaults list and returns null for a missing key.
        return ruleProperties.getProperty(key);
    }

    /**
     * Returns the property associated with the specified key in this rule.
     * If the key is not found in this rule, then the default property
     * list, and its defaults, are recursively searched.
     * If the key is not found in this property list,
     * then the default value argument is returned.
     *
     * @param key The property name key.
     *
     * @param defaultValue The default property.
     *
     * @return The property.
     *
     * @see #propertyNames
     */
    public String getProperty(String key, String defaultValue) {
        return ruleProperties.getProperty(key, defaultValue);
    }

    /**
     * Returns the status of this rule; either active or inactive.
     *
     * @return The status information.
     *
     * @see #ACTIVE
     * @see #INACTIVE
     * @see #isActive
     */
    public String getStatus() {
        return status;
    }

    /**
     * Determines if this rule is active.
     *
     * @return True if this rule is active.
     *
     * @see #getStatus
     *
     */
    public boolean isActive() {
        // Case-sensitive: only the exact string "active" counts as active. A null status throws
        // NullPointerException.
        return status.equals(ACTIVE);
    }

    /**
     * Determines if this rule is a Base Rule.
     *
     * @return True if this is a base rule used by a decision table.
     *
     */
    public boolean isBaseRule() {
        return baseRule;
    }

    /**
     * isPreconditionNegated
     *
     * Given a precondition name, returns a flag indicating if it
     * is negated.
     *
     * @param precondName String
     *
     * @return boolean
     */
    public abstract boolean isPreconditionNegated(String precondName);

    /**
     * Returns an enumeration of the property names in this rule.
     *
     * @return The names list.
     *
     * @see #getProperty(String)
     */
    public Enumeration propertyNames() {
        return ruleProperties.propertyNames();
    }

}
