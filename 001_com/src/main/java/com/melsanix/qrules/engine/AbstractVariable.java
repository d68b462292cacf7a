package com.melsanix.qrules.engine;

import java.io.Serializable;

/**
 * Corresponds to a Variable in the Java Rules Engine.
 * <p>
 * A variable has a name, a type and a flag telling if rules may assign
 * values to it. The defining expression is kept by the subclass.
 *
 */
public abstract class AbstractVariable implements Serializable {

    /**
     * No setters here, so only subclasses can set the fields.
     */
    protected String name;
    protected String type;
    protected boolean assignable;
    /**
     * Set when the definition is shared by the rulesets of a project.
     */
    protected boolean commonDefinition;

    /**
     * All fields start unset: name and type null, neither assignable nor common.
     */
    public AbstractVariable() {
    }

    /**
     * Returns the name of this variable.
     *
     * @return The name string.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the type name of this variable.
     *
     * @return The type name.
     */
    public String getType() {
        return type;
    }

    /**
     * Determines if rules may assign values to this variable.
     *
     * @return True if the variable is assignable.
     */
    public boolean isAssignable() {
        return assignable;
    }

}
