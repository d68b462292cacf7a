package com.melsanix.qrules.rom;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for all fact types.
 */
public abstract class Fact implements Serializable, Cloneable {
    public static final int SIMPLE_FACT = 0;
    public static final int AND_FACT = 1;
    public static final int OR_FACT = 2;
    public static final int VALIDATION_FACT = 3;

    /**
     * Note: This method is not valid for simple facts.
     *
     * @param fact
     *            The fact.
     */
    public abstract void addFact(Fact fact);

    /**
     * Creates a deep-copy clone of this object.
     *
     * @return A deep-copy clone of this object.
     * @throws CloneNotSupportedException if a clone cannot be made.
     */
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy. Composite subclasses must copy their fact vectors themselves.
        return super.clone();
    }

    /**
     * Determines if the fact vector of this fact contains the specified fact.
     *
     * @param fact
     *           The fact.
     * @return True if the fact is contained, otherwise false.
     */
    public boolean contains(Fact fact) {
        Vector v = getFactVector();

        // A fact with no vector, such as a simple fact, contains nothing.
        return ((v != null) && v.contains(fact));
    }

    /**
     * Allows visitor pattern implementation of operations on all elements contained in this tree
     * (i.e. running the same method on all children this tree).
     *
     * @param op
     *            The RecursiveOperation object.
     */
    public abstract void doRecursive(RecursiveOperation op);

    /**
     * Determines if this object is equal to the parameter.
     *
     * @param obj
     *            The object.
     * @return True if this object is equal to the parameter, otherwise false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (!(obj instanceof Fact)) {
            return false;
        }

        // Equality compares the type and then the rendered text. Two facts of the same type whose
        // children print alike are equal even when their structure differs, and subclasses that
        // change toString change equality with it.
        Fact f = (Fact) obj;

        if (f.getType() != this.getType()) {
            return false;
        }

        return (f.toString().equals(this.toString()));
    }

    /**
     * Note: This method is not valid for simple facts.
     *
     * @return the vector
     */
    public abstract Vector getFactVector();

    /**
     * Convenience method.
     *
     * @return An enumeration.
     */
    public Enumeration getPostorderEnumeration() {
        return new PostorderEnumeration(this);
    }

    public abstract int getType();

    /**
     * Note: This method is not valid for simple facts.
     *
     * @param fact
     *            The fact.
     */
    public abstract void removeFact(Fact fact);

    /**
     * String representation of this object.
     *
     * @return A String.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(50);
        String ss = " or ";

        // Any type other than AND_FACT is joined with " or ". A fact with children a and b of type
        // AND_FACT renders as "(a and b)".
        if (getType() == AND_FACT) {
            ss = " and ";
        }

        // A subclass whose vector is null must override this method, or the loop below throws a
        // NullPointerException.
        Vector v = getFactVector();

        sb.append("(");

        for (int i = 0; i < v.size(); i++) {
            if (i > 0) {
                sb.append(ss);
            }

            sb.append(v.get(i).toString());
        }

        sb.append(")");

        return sb.toString();
    }
}
