package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Layout of a decision table: at most one horizontal condition stub layout, ordered vertical
 * condition stub layouts and ordered action stub layouts.
 */
public class TableLayout implements Serializable, Cloneable {
    private List fActionStubLayouts;

    private ConditionStubLayout fHConditionStubLayout;

    private List fVConditionStubLayouts = new ArrayList(2);

    public TableLayout() {
        fActionStubLayouts = new ArrayList(2);
    }

    /**
     * Add an action stub layout object.
     * 
     * @param actionStubLayout
     */
    public void addActionStubLayout(ActionStubLayout actionStubLayout) {
        if (actionStubLayout == null) {
            throw new IllegalArgumentException("action stub layout can be null");
        }
        fActionStubLayouts.add(actionStubLayout);
    }

    /**
     * Add an action stub layout object at index.
     * 
     * @param actionStubLayout
     */
    public void addActionStubLayout(ActionStubLayout actionStubLayout, int index) {
        if (actionStubLayout == null) {
            throw new IllegalArgumentException("action stub layout can be null");
        }
        // An index past the end appends instead of throwing; a negative index still throws.
        if (index > fActionStubLayouts.size()) {
            fActionStubLayouts.add(actionStubLayout);
        } else {
            fActionStubLayouts.add(index, actionStubLayout);
        }
    }

    /**
     * Add a vertical coondition stub layout object.
     * 
     * @param conditionStubLayout
     */
    public void addVerticalConditionStubLayout(ConditionStubLayout conditionStubLayout) {
        if (conditionStubLayout == null) {
            throw new IllegalArgumentException("condition stub layout can not be null");
        }
        // Layout type 0 is the horizontal type, which is only accepted through
        // setHorizontalConditionStubLayout.
        if (conditionStubLayout.getLayoutType() == ConditionStubLayout.HORIZONTAL_LAYOUT) {
            throw new IllegalArgumentException("Layout type for this condition stub can not be horizontal");
        }
        // make sure this condition stub layout does not allready exist in this table layout
        boolean canBeAdded = canThisConditionStubLayoutBeAdded(conditionStubLayout);
        if (canBeAdded == true) {
            fVConditionStubLayouts.add(conditionStubLayout);
        } else {
            throw new IllegalArgumentException(
                    "Duplicate ConditionStubLayout:  This condition stub layout allready exist in this table layout.");
        }
    }

    /**
     * Add a vertical condition stub layout object at index.
     * 
     * @param conditionStubLayout
     */
    public void addVerticalConditionStubLayout(ConditionStubLayout conditionStubLayout, int index) {
        if (conditionStubLayout == null) {
            throw new IllegalArgumentException("condition stub layout can not be null");
        }
        if (conditionStubLayout.getLayoutType() == ConditionStubLayout.HORIZONTAL_LAYOUT) {
            throw new IllegalArgumentException("Layout type for this condition stub can not be horizontal");
        }
        // make sure this condition stub layout does not allready exist in this table layout
        boolean canBeAdded = canThisConditionStubLayoutBeAdded(conditionStubLayout);
        // if this condition stub layout id does not exisit in this table layout
        // add it at index, or to the end of the list if index is past the end
        if (canBeAdded == true) {
            if (index > fVConditionStubLayouts.size()) {
                fVConditionStubLayouts.add(conditionStubLayout);
            } else {
                fVConditionStubLayouts.add(index, conditionStubLayout);
            }
        } else {
            throw new IllegalArgumentException(
                    "Duplicate ConditionStubLayout:  This condition stub layout allready exist in this table layout.");
        }
    }

    /**
     * Checks if a ConditionStubLayout can be added to this table layout. Will return false if ConditionStubLayout with
     * the same conditionStubId exist in this table layout.
     * 
     * @param conditionStubLayout
     * @return boolean - returns false if a ConditionStubLayout already exist in this table layout.
     */
    private boolean canThisConditionStubLayoutBeAdded(ConditionStubLayout conditionStubLayout) {
        // The id is compared against both the vertical list and the horizontal layout, so one id
        // appears at most once in the table.
        String conditionStubId = conditionStubLayout.getConditionStubId();

        // look at the vertical condition stub layouts
        for (int i = 0; i < fVConditionStubLayouts.size(); i++) {
            ConditionStubLayout temp = (ConditionStubLayout) fVConditionStubLayouts.get(i);
            String temId = temp.getConditionStubId();
            // Assumes stored layouts have a non-null id; a null id here throws
            // NullPointerException.
            if (temId.equals(conditionStubId)) { return false; }
        }
        // look at the horizontal condition stub layout, if any exist
        ConditionStubLayout hcsl = getHorizontalConditionStubLayout();
        if (hcsl != null) {
            String hcslId = hcsl.getConditionStubId();
            if (hcslId.equals(conditionStubId)) { return false; }
        }
        return true;
    }

    /**
     * Clone an object -- make sure all objects in arrayLists are cloned.
     * 
     * @return Object clone object
     * 
     * @exception CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies list references; each list and the horizontal layout are replaced so
        // the clone shares no mutable children.
        TableLayout tLayout = (TableLayout) super.clone();
        // clone all vertical condition stub layouts
        tLayout.fVConditionStubLayouts = CloneUtil.cloneConditionStubLayoutsList(fVConditionStubLayouts);
        // clone horizontal condition stub layout
        if (fHConditionStubLayout != null) {
            tLayout.fHConditionStubLayout = (ConditionStubLayout) fHConditionStubLayout.clone();
        }
        // clone all action stub layouts
        tLayout.fActionStubLayouts = CloneUtil.cloneActionStubLayoutsList(fActionStubLayouts);
        return tLayout;
    }
    
    /**
     * Visit order: this layout, then the horizontal layout, the vertical layouts and finally the
     * action stub layouts.
     */
    public void doRecursive(RecursiveOperation operation) {
        operation.operateOnTableLayout(this);
        if (fHConditionStubLayout != null) {
            fHConditionStubLayout.doRecursive(operation);
        }
        for (int i = 0; i < fVConditionStubLayouts.size(); i++) {
            ConditionStubLayout csLayout = (ConditionStubLayout) fVConditionStubLayouts.get(i);
            csLayout.doRecursive(operation);  
        }
        for (int i = 0; i <fActionStubLayouts.size(); i++) {
            ActionStubLayout asLayout = (ActionStubLayout) fActionStubLayouts.get(i);
            asLayout.doRecursive(operation);
        }
    }
    
    /**
     * Method equals.
     * 
     * @param tableLayout
     * @return boolean
     */
    public boolean equals(Object tableLayout) {
        // Lists are compared element by element in order, so the same layouts in a different order
        // are not equal.
        if ((tableLayout instanceof TableLayout)) {
            if (this == tableLayout) { return true; }
            // to be equal all object in two lists must equal to each other
            // first check all conditionstublayouts's
            TableLayout tLayout = (TableLayout) tableLayout;
            boolean isEquals = true;
            // first horizontal condition stub
            ConditionStubLayout hcsl1 = getHorizontalConditionStubLayout();
            ConditionStubLayout hcsl2 = tLayout.getHorizontalConditionStubLayout();
            // compare the objects
            isEquals = CompareUtil.compareObjects(hcsl1, hcsl2);
            // get the vertical condition stubs
            int vcslCount1 = getVerticalConditionStubLayoutCount();
            int vcslCount2 = tLayout.getVerticalConditionStubLayoutCount();
            // first make sure they have the same # of items in each list.
            isEquals = isEquals && (vcslCount1 == vcslCount2);
            // The loop stops at the first mismatch; the count check before it keeps index access
            // in range for the other table.
            for (int i = 0; ((i < vcslCount1) && (isEquals == true)); i++) {
                ConditionStubLayout csl1 = getVerticalConditionStubLayoutAt(i);
                ConditionStubLayout csl2 = tLayout.getVerticalConditionStubLayoutAt(i);
                isEquals = isEquals && CompareUtil.compareObjects(csl1, csl2);
            }
            // check all ActionStubLayout"s next
            int aslCount1 = getActionStubLayoutCount();
            int aslCount2 = tLayout.getActionStubLayoutCount();
            // first make sure they have the same # of items in each list.
            isEquals = isEquals && (aslCount1 == aslCount2);
            for (int i = 0; ((i < aslCount1) && (isEquals == true)); i++) {
                ActionStubLayout asl1 = getActionStubLayoutAt(i);
                ActionStubLayout asl2 = tLayout.getActionStubLayoutAt(i);
                isEquals = isEquals && CompareUtil.compareObjects(asl1, asl2);
            }
            return isEquals;
        }
        return false;
    }

    /**
     * Method getActionStubLayoutAt.
     * 
     * @param index
     * @return ActionStubLayout at the given index
     */
    public ActionStubLayout getActionStubLayoutAt(int index) {
        return (ActionStubLayout) fActionStubLayouts.get(index);
    }

    /**
     * Method getActionStubLayoutCount.
     * 
     * @return int count of the fActionStubLayout
     */
    public int getActionStubLayoutCount() {
        return fActionStubLayouts.size();
    }

    /**
     * Get ConditionStubLayout for the requested conditionStubId
     * 
     * @param conditionStubId
     */
    public ConditionStubLayout getConditionStubLayout(String conditionStubId) {
        // argument checks
        if (conditionStubId == null) { throw new IllegalArgumentException("conditionStubId can not be null"); }
        // Blank ids are rejected, so an id made only of spaces never matches.
        if (conditionStubId.trim().length() == 0) {
            throw new IllegalArgumentException("conditionStubId can not be blank String");
        }
        // first check horizontal condition stub, if it exist
        if (fHConditionStubLayout != null) {
            String hCsId = fHConditionStubLayout.getConditionStubId();
            if (hCsId.equals(conditionStubId)) { return fHConditionStubLayout; }
        }
        for (int i = 0; i < fVConditionStubLayouts.size(); i++) {
            ConditionStubLayout temp = (ConditionStubLayout) fVConditionStubLayouts.get(i);
            String tempId = temp.getConditionStubId();
            if (tempId.equals(conditionStubId)) { return temp; }
        }
        return null;
    }

    /**
     * Method getHorizontalConditionStubLayout.
     * 
     * @return ConditionStubLayout Returns the horizontal condition stub layout object of this table layout.
     */
    public ConditionStubLayout getHorizontalConditionStubLayout() {
        return fHConditionStubLayout;
    }

    /***
     * Method getVerticalConditionStubLayoutAt.
     * 
     * @param index
     * @return ConditionStubLayout Returns the ConditionStubLayout that at the given index
     */
    public ConditionStubLayout getVerticalConditionStubLayoutAt(int index) {
        return (ConditionStubLayout) fVConditionStubLayouts.get(index);
    }

    /**
     * Method getVerticalConditionStubLayoutCount.
     * 
     * @return int Returns the number of vertical condition stubs exist in this TableLayout
     */
    public int getVerticalConditionStubLayoutCount() {
        return fVConditionStubLayouts.size();
    }

    /***
     * Checks if this TableLayout has a Horizontal ConditionStubLayout.
     * 
     * @return boolean Returns true if this TableLayout has a Horizontal ConditionStubLayout.
     */
    public boolean hasHorizontalConditionStub() {
        return !(fHConditionStubLayout == null);
    }

    /***
     * Method removeActionStubLayout. Removes all the action stub layouts with the given actionStubId.
     * 
     * @param actionStubId
     */
    public void removeActionStubLayout(String actionStubId) {
        // The iterator is used so every matching entry can be removed in one pass; a null id
        // throws NullPointerException.
        Iterator it = fActionStubLayouts.iterator();
        while (it.hasNext()) {
            ActionStubLayout asl = (ActionStubLayout) it.next();
            String asliStubId = asl.getActionStubId();
            if (actionStubId.equals(asliStubId)) {
                it.remove();
            }
        }
    }

    /**
     * remove an action stub layout object at index.
     * 
     * @param index
     */
    public void removeActionStubLayoutAt(int index) {
        fActionStubLayouts.remove(index);
    }

    public void removeConditionStubLayout(String conditionStubId) {
        // argument checks
        if (conditionStubId == null) { throw new IllegalArgumentException("conditionStubId can not be null"); }
        if (conditionStubId.trim().length() == 0) {
            throw new IllegalArgumentException("conditionStubId can not be blank String");
        }
        // first check horizontal condition stub, if it exist
        if (fHConditionStubLayout != null) {
            String hCsId = fHConditionStubLayout.getConditionStubId();
            if (hCsId.equals(conditionStubId)) {
                fHConditionStubLayout = null;
                return;
            }
        }
        // check vertical condition stubs
        for (int i = 0; i < fVConditionStubLayouts.size(); i++) {
            ConditionStubLayout temp = (ConditionStubLayout) fVConditionStubLayouts.get(i);
            String tempId = temp.getConditionStubId();
            if (tempId.equals(conditionStubId)) {
                removeVerticalConditionStubLayoutAt(i);
                return;
            }
        }
    }

    /***
     * Method removeVerticalConditionStubLayoutAt.
     * 
     * @param index
     */
    public void removeVerticalConditionStubLayoutAt(int index) {
        fVConditionStubLayouts.remove(index);
    }

    /***
     * Method setHorizontalConditionStubLayout.
     * 
     * @param conditionStubLayout
     */
    public void setHorizontalConditionStubLayout(ConditionStubLayout conditionStubLayout) {
        // Null is allowed and clears the horizontal layout; otherwise only layout type 0 is
        // accepted. No duplicate check against vertical layouts is made here.
        if (conditionStubLayout != null && conditionStubLayout.getLayoutType() != ConditionStubLayout.HORIZONTAL_LAYOUT) { throw new IllegalArgumentException(
                "Layout type for this condition stub is not horizontal"); }
        fHConditionStubLayout = conditionStubLayout;
    }
}
