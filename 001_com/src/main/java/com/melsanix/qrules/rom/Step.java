package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;
import java.util.Properties;

/**
 * A step of a flow: a number, an optional display name, an ordered list of flow actions and a
 * property list.
 */
public class Step extends AbstractROMObject {

    private I18NString displayName;
    private List       flowActions;

    private Properties                properties;
    private int                       stepNumber;
    private Integer                   stepNumberObj;

    /**
     * Creates a new Step object.  Use {@link #setStepNumber} to set the step
     * number.
     */
    public Step() {
        // -1 marks a step whose number has not been set yet.
        this(-1);
    }

    /**
     * Creates a new Step object with the specified step number.
     *
     * @param stepNumber the step number
     */
    public Step(int stepNumber) {
        setStepNumber(stepNumber);
        // The list is created with this step as its parent, so it must be built after the object
        // exists.
        flowActions = new ROMObjectList(this);
        properties = new Properties();
    }

    /**
     * Adds the specified FlowAction object to this step.
     *
     * @param flowAction the FlowAction to add
     */
    public void addFlowAction(FlowAction flowAction) {
        if (flowAction == null) {
            throw new IllegalArgumentException("flowAction must not be null");
        }
        flowActions.add(flowAction);
    }

    /**
     * Adds the specified FlowAction object to this step at the specified index.
     * @param flowAction the FlowAction to add
     * @param index the index at which to add the flow action
     */
    public void addFlowAction(FlowAction flowAction, int index) {
        if (flowAction == null) {
            throw new IllegalArgumentException("flowAction must not be null");
        }
        // The index follows List.add rules, so a value below zero or past the size throws instead
        // of appending.
        flowActions.add(index, flowAction);        
    }
    
    /**
     * Clears the FlowAction list.
     */
    public void clearFlowActions() {
        flowActions.clear();
    }

    /**
     * Creates a clone of this object (with all of its flow actions automatically cloned).
     *
     * @return a clone of this object
     *
     * @exception CloneNotSupportedException if unable to clone this object
     */
    public Object clone() throws CloneNotSupportedException {
        Step retVal = (Step)super.clone();

        if (displayName != null) {
            // the display name is shared, not cloned
            retVal.displayName = displayName;
        }

        // A fresh list owned by the clone is needed; super.clone copied the reference, and sharing
        // it would let edits to one step change the other.
        retVal.flowActions = new ROMObjectList(retVal);
        for (int i = 0; i < flowActions.size(); i++) {
            FlowAction flowAction = (FlowAction)flowActions.get(i);
            retVal.flowActions.add(flowAction.clone());
        }

        if (properties != null) {
            // Only the property table is copied; the string keys and values inside stay shared.
            retVal.properties = (Properties)properties.clone();
        }

        return retVal;
    }
    
    /**
     * Visits this step before its flow actions, in list order.
     */
    public void doRecursive(RecursiveOperation operation) {
        
        operation.operateOnStep( this );
        
        for (int i = 0; i < flowActions.size(); i++) {
            FlowAction flowAction = (FlowAction)flowActions.get(i);
            flowAction.doRecursive( operation );
        }
    }
    

    /**
     * Gets the display name.
     * 
     * @return the display name, <code>null</code> if not set
     */
    public I18NString getDisplayName() {
        return displayName;
    }

    /**
     * Gets the FlowAction at the specified index.
     *
     * @param index the index of the FlowAction
     *
     * @return the FlowAction
     */
    public FlowAction getFlowActionAt(int index) {
        return (FlowAction)flowActions.get(index);
    }

    /**
     * Gets the number of flow actions in this step.
     *
     * @return the number of flow actions
     */
    public int getFlowActionCount() {
        return flowActions.size();
    }

    /**
     * Gets the list of flow actions in this step.
     *
     * @return the list of flow actions
     *
     * @see ROMObjectList
     */
    public List getFlowActions() {
        // Returns the live list, so changes made through it change this step.
        return flowActions;
    }

    /**
     * Gets the property list.
     *
     * @return the property list, not <code>null</code>
     *
     * @see Properties
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Gets the value of the specified property.
     *
     * @param name the name of the property
     *
     * @return the value of the property
     */
    public String getProperty(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        return properties.getProperty(name);
    }

    /**
     * Gets the step number.
     *
     * @return the step number
     */
    public int getStepNumber() {
        return stepNumber;
    }

    /**
     * Gets the step number as an object reference.
     *
     * @return the step number as an {@link Integer}
     */
    public Integer getStepNumberObject() {
        return stepNumberObj;
    }

    /**
     * Deserialization restores the list without a link to this step; the parent is set again here.
     */
    private Object readResolve() throws ObjectStreamException {
        ((ROMObjectList)flowActions).setParent(this);
        return this;
    }

    /**
     * Removes the specified FlowAction from this step.
     *
     * @param index the index of the flow action to remove
     *
     * @return the removed FlowAction
     */
    public FlowAction removeFlowAction(int index) {
        return (FlowAction)flowActions.remove(index);
    }

    /**
     * Removes the specified FlowAction object from this step.
     *
     * @param flowAction the FlowAction to remove
     *
     * @return <code>true</code> if the FlowAction was removed
     */
    public boolean removeFlowAction(FlowAction flowAction) {
        if (flowAction == null) {
            throw new IllegalArgumentException("flowAction must not be null");
        }

        // iterate backwards so we can remove as we iterate
        for (int i = flowActions.size() - 1; i >= 0; i--) {
            // Matches by identity, not equals, so an equal but distinct flow action is not
            // removed.
            if (flowActions.get(i) == flowAction) {
                flowActions.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the display name.
     * 
     * @param displayName the display name
     * 
     * @see #getDisplayName
     */
    public void setDisplayName(I18NString displayName) {
        this.displayName = displayName;
    }

    /**
     * Sets the flow action list.
     *
     * @param list the flow action list
     *
     * @see ROMObjectList
     */
    public void setFlowActions(List list) {
        // A null list empties this step rather than throwing.
        if (list == null) {
            flowActions.clear();
            return;
        }

        // Passing our own list must return early, because clearing first would empty the source
        // before addAll copies it.
        if (flowActions == list) {
            return;
        }

        flowActions.clear();
        flowActions.addAll(list);
    }

    /**
     * Sets the property list.
     *
     * @param properties the property list
     *
     * @see Properties
     */
    public void setProperties(Properties properties) {
        // A null table clears the properties, so the field never becomes null.
        if (properties == null) {
            this.properties.clear();
            return;
        }
        // nothing to copy when given our own property list
        if ( this.properties == properties ) {
            return;
        }        
        this.properties.clear();
        this.properties.putAll( properties );
    }

    /**
     * Sets the value of the specified property.
     *
     * @param name the name of the property
     * @param value the value of the property
     */
    public void setProperty(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        properties.setProperty(name, value);
    }

    /**
     * Sets the step number.
     *
     * @param stepNumber the step number
     */
    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
        // The boxed copy is kept in step with the int so getStepNumberObject always matches
        // getStepNumber.
        this.stepNumberObj = new Integer(stepNumber);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(1024);

        buffer.append(new StringBuffer("step ").append(stepNumber).toString());
        if (displayName != null) {
            buffer.append(new StringBuffer(" \"").append(displayName).append("\"").toString());
        }
        buffer.append(":\n");
        for (int i = 0; i < flowActions.size(); i++) {
            FlowAction flowAction = (FlowAction)flowActions.get(i);
            buffer.append("\t");
            buffer.append(flowAction.toString());
            buffer.append(";\n");
        }

        return buffer.toString();
    }
}
