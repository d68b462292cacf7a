package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/***
 * List of IROMObject elements that keeps the parent of its elements in sync
 * with its own parent.
 *
 */

public class ROMObjectList extends ArrayList implements IROMObject {
    /**
     * Transient, so a deserialised list has a null parent until setParent is called.
     */
    private transient IROMObject parent;

    public ROMObjectList() {
        super();
    }

    public ROMObjectList(IROMObject parent) {
        super();

        this.parent = parent;
    }

    /**
     * add an element to the list at the position marked by index.
     * 
     * @param index position to add element
     * @param element must be an IROMObject
     */
    public void add(int index, Object element) {
        // Every element takes the list's parent before insertion; anything that is not an
        // IROMObject is rejected.
        if(element instanceof IROMObject) {
            ((IROMObject)element).setParent(parent);
            super.add(index, element);
        }
        else {
            throw new IllegalArgumentException(
                    "object is not an instanceof IROMObject");
        }
    }

    /**
     * add an element (it must implement IROMObject interface) to the list.
     * 
     * @param object must be an IROMObject
     */
    public boolean add(Object object) {
        if(object instanceof IROMObject) {
            ((IROMObject)object).setParent(parent);
            return super.add(object);
        }
        else {
            throw new IllegalArgumentException(
                    "object is not an instanceof IROMObject");
        }
    }

    /**
     * append to this ROMObjectList all the elements of collection. each element
     * must implement IROMObject interface
     * 
     * @param c collection of elements
     */
    public boolean addAll(Collection c) {
        boolean retVal;

        // validate that we have IROMObjects
        for(Iterator it = c.iterator(); it.hasNext();) {
            Object obj = it.next();

            if(!(obj instanceof IROMObject)) {
                throw new IllegalArgumentException(
                        "collection has object that does not implement IROMObject interface");
            }
            ((IROMObject)obj).setParent(parent);
        }
        retVal = super.addAll(c);
        return retVal;
    }

    /** remove all elements from the list */
    public void clear() {
        // An element's parent is detached only if it still points to this list's parent, so
        // elements already moved elsewhere keep their new owner.
        for(int i = size() - 1; i >= 0; i--) {
            Object obj = get(i);
            if(obj instanceof IROMObject) {
                IROMObject romObject = (IROMObject)obj;
                if(romObject.getParent() == parent) {
                    romObject.setParent(null);
                }
            }
        }
        super.clear();
    }

    /** return list's parent. Every element should have the same parent */
    public IROMObject getParent() {
        return parent;
    }

    /** remove an element from the list */
    public Object remove(int index) {
        Object retVal;
        retVal = super.remove(index);
        if(retVal instanceof IROMObject) {
            IROMObject romObject = (IROMObject)retVal;
            if(romObject.getParent() == parent) {
                romObject.setParent(null);
            }
            return retVal;
        }
        else {
            // The element is already removed when this throws.
            throw new IllegalStateException(
                    "retVal is not an instance of IROMObject");
        }
    }

    /** remove the element from list */
    public boolean remove(Object object) {
        boolean retVal = super.remove(object);
        if(retVal) {
            if(object instanceof IROMObject) {
                IROMObject romObject = (IROMObject)object;
                // Same ownership check as clear. When the object was found, the removal has
                // already happened before any exception.
                if(romObject.getParent() == parent) {
                    romObject.setParent(null);
                }
                return retVal;
            }
            else {
                throw new IllegalStateException(
                        "object is not an instance of IROMObject");
            }
        }
        else {
            return retVal;
        }
    }

    /** set the parent of all elements of the list to parent */
    public void setParent(IROMObject parent) {
        // Stores the new parent and pushes it to every element, keeping each element's parent
        // equal to the list's.
        this.parent = parent;
        for(int i = size() - 1; i >= 0; i--) {
            Object obj = get(i);
            if(obj instanceof IROMObject) {
                ((IROMObject)obj).setParent(parent);
            }
        }
    }

}
