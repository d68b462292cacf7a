package com.melsanix.qrules.rom;

import java.io.Serializable;

/**
 * An expression.  Note: In this context, the Expression class should not be
 * confused with java.lang.Exception.
 */
public abstract class Expression implements Serializable, Cloneable {

    /**
     * Creates a deep-copy clone of this object.
     * @return A deep-copy clone of this object.
     * @throws CloneNotSupportedException if a clone cannot be made.
     */
    public Object clone() throws CloneNotSupportedException {
        // Subclasses that hold mutable children must override this to copy them, because this base
        // copy is shallow.
        return super.clone();
    }

    /**
     * Returns true if this expression contains only primitive data; otherwise, returns false.
     * @return True if this expression contains only primitive data; otherwise, returns false.
     */
    public boolean containsOnlyPrimitive() {
        // The base answer is false. Subclasses made only of primitive data override it to return
        // true.
        return false;
    }

    /**
     * Allows visitor pattern implementation of operations on all elements contained in this tree
     * (i.e. running the same method on all children of this tree).
     *
     * @param op
     *            The RecursiveOperation object.
     */
    public abstract void doRecursive(RecursiveOperation op);

    /**
     * The base answer is false. Only arithmetic expression subclasses should return true.
     */
    public boolean isAnArithmeticExpression() {
        return false;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return A string representation of this object.
     */
    public abstract String toShortString();

    /**
     * Returns a string representation of this object.
     *
     * @param aliasResolver
     *            Allows names to be resolved between different states of the ruleset model
     *            object. For example, GUID to name and vice versa.
     * @return A string representation of this object.
     */
    public abstract String toShortString(AliasResolver aliasResolver);

    /**
     * Returns a string representation of this object.
     *
     * @return A string representation of this object.
     */
    public abstract String toString();
}
