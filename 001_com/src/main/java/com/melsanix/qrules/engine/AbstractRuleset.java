package com.melsanix.qrules.engine;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Corresponds to a Ruleset in the Java Rules Engine.
 * <p>
 * This class defines the interface and static Strings
 * used by the ruleset API and other definitions that
 * are implementation-specific.
 *
 */
public abstract class AbstractRuleset implements Serializable, Cloneable {

    /**
     * The two values used for type. A new ruleset defaults to SIMPLE_RULESET.
     */
    public static final String FLOW_RULESET = "FlowRuleset";
    public static final String SIMPLE_RULESET = "SimpleRuleset";

    protected String aliasName;
    protected String guid;
    protected String name;
    protected String projectName;
    protected Properties rulesetProperties;
    protected String type;
    protected String varAliasName;

    public AbstractRuleset() {
        type = SIMPLE_RULESET;
        // Each ruleset starts with an empty property list of its own, so getProperty never fails
        // on a null list.
        rulesetProperties = new Properties();
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone()
            throws CloneNotSupportedException {

        // This shallow clone shares rulesetProperties with the original, so a property change made
        // through either one shows in both.
        return super.clone();
    }

    /**
     * Returns the alias set name being used.
     *
     * @return The name.
     */
    public String getAliasSetName() {
        return aliasName;
    }

    /**
     * Returns the classes used by the Ruleset.
     *
     * @return array of class names used in the ruleset
     */
    public abstract String[] getClassesUsed();

    /**
     * Returns the decision table names within the ruleset.
     *
     * @return array of decision table names
     */
    public abstract String[] getDecisionTableNames();

    /**
     * Returns the effective date of this ruleset as a string.
     *
     * @return String
     */
    public abstract String getEffectivedate();

    /**
     * Returns the GUID of this object.
     *
     * @return The GUID String.
     */
    public String getGUID() {
        return guid;
    }

    /**
     * Returns the name of this ruleset.
     *
     * @return The name string.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the number of variables declared in the ruleset.
     *
     * @return int
     */
    public abstract int getNumberOfVariables();

    /**
     * Returns the name of the Project containing this ruleset, if any.
     *
     * @return The project name string.
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Returns the property associated with the specified key in this ruleset.
     *
     * @param key The property name key.
     *
     * @return The property.
     *
     * @see #propertyNames
     */
    public String getProperty(String key) {
        return rulesetProperties.getProperty(key);
    }

    /**
     * Returns the property associated with the specified key in this ruleset.
     * If the key is not found in this ruleset, then the default property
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
        // Falls back to defaultValue only when neither this list nor its defaults hold the key.
        return rulesetProperties.getProperty(key, defaultValue);
    }

    /**
     * Returns a specific Rule given its name.
     *
     * @param ruleName The name of the rule to be returned.
     */
    public abstract AbstractRule getRule( String ruleName );

    /**
     * Returns all of the rule names defined within the ruleset.
     *
     * @return array of rule names
     */
    public abstract String[] getRuleNames();

    /**
     * Returns the schema names used by the ruleset.
     *
     * @return array of schema names
     */
    public abstract String[] getSchemasUsed();

    /**
     * Returns the type of the Ruleset;  e.g. SIMPLE_RULESET.
     *
     * @return The type string.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns a specific Variable, given its name.
     *
     * @param varName The name of the variable to be returned.
     */
    public abstract AbstractVariable getVariable( String varName );

    /**
     * getVariableNames
     *
     * Returns all of the variable names defined within the ruleset.
     *
     * @return String[]
     */
    public abstract String[] getVariableNames();

    /**
     * Returns an enumeration of the property names in this ruleset.
     *
     * @return The names list.
     *
     * @see #getProperty(String)
     */
    public Enumeration propertyNames() {
        return rulesetProperties.propertyNames();
    }

}
