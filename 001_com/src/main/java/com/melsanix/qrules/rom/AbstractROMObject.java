package com.melsanix.qrules.rom;

/**
 * Base class for ROM objects that contains references to the ROM objects parent.
 *
 */
public abstract class AbstractROMObject implements IROMObject {

    /**
     * Transient, so the parent link is lost on serialization and must be set again by whoever
     * rebuilds the tree.
     */
    private transient IROMObject parent = null;


    /**
     * Construct and return copy of the given object.
     */
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone points at the same parent until setParent is called on it.
        return super.clone();
    }


    /**
     * Get the parent of the ROM object
     */
    public IROMObject getParent() {
        return parent;
    }


    /**
     * Set the parent of the ROM object.
     */
    public void setParent(IROMObject parent) {
        this.parent = parent;
    }

} // abstract class AbstractROMObject
