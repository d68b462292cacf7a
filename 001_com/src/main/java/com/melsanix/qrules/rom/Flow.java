package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;
import java.util.Properties;

/**
 * A flow.
 */
public class Flow extends AbstractROMObject {

    /**
     * Constructs a new Flow object and initializes it with the specified name.
     * 
     * @param flowName The flow name.
     */
    public Flow(I18NString flowName) {
        // The step list is bound to this flow as its parent, so steps added to it get this flow as
        // their parent.
        this.name = flowName;
        steps = new ROMObjectList(this);
        properties = new Properties();
    }

    /**
     * Constructs a new Flow object.
     */
    public Flow() {
        this(null);
    }

    /**
     * Adds the specified step.
     * 
     * @param step The step.
     */
    public void addStep(Step step) {
        if (step == null) {
            throw new IllegalArgumentException("step must not be null");
        }

        steps.add(step);
    }

    /**
     * Inserts the specified step.
     * 
     * @param step The step.
     * @param index The index at which the specified element is to be inserted.
     */
    public void addStep(Step step, int index) {
        if (step == null) {
            throw new IllegalArgumentException("step must not be null");
        }

        steps.add(index, step);
    }

    /**
     * Removes all steps from the step list.
     */
    public void clearSteps() {
        steps.clear();
    }

    public Object clone() throws CloneNotSupportedException {
        Flow retVal = (Flow) super.clone();

        // The name and properties are copied so that edits on the clone do not reach the original.
        // The comment field is shared between the two.
        if (name != null) {
            retVal.name = (I18NString) name.clone();
        }

        if (properties != null) {
            retVal.properties = (Properties) properties.clone();
        }

        // Create new list (avoiding side-effects)...

        retVal.steps = new ROMObjectList(retVal);

        for (int i = 0; i < steps.size(); i++) {
            Step step = (Step) steps.get(i);

            retVal.steps.add(step.clone());
        }

        return retVal;
    }

    public void doRecursive(RecursiveOperation recursiveOperation) {
        recursiveOperation.operateOnFlow(this);

        for (int i = 0; i < steps.size(); i++) {
            Step step = (Step) steps.get(i);

            step.doRecursive(recursiveOperation);
        }
    }

    private I18NString comment;

    public I18NString getComment() {
        return comment;
    }

    private String guid;

    public String getGuid() {
        return guid;
    }

    private I18NString name;

    /**
     * Returns the name.
     * 
     * @return The name.
     */
    public I18NString getName() {
        return name;
    }

    private Properties properties;

    /**
     * Returns a reference to the internal properties object. Note: The Properties object contains
     * properties which are not managed by this ROM object. Use setProperties() and setProperty() to
     * keep this object in sync with the content of the Properties list.
     * 
     * @return The internal properties object.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Returns the property with the specified name.
     * 
     * @param name The property name.
     * @return The property with the specified name.
     */
    public String getProperty(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        // Returns null when the property is absent.
        return properties.getProperty(name);
    }

    /**
     * Returns the step at the specified step number.
     * 
     * @param stepNumber The step number.
     * @return The step at the specified step number.
     */
    public Step getStep(int stepNumber) {
        // This searches by step number, not by position, and returns the first match or null. A
        // linear scan is used because step numbers need not match list positions.
        for (int i = 0; i < steps.size(); i++) {
            Step aStep = (Step) steps.get(i);

            if (aStep.getStepNumber() == stepNumber) {
                return aStep;
            }
        }

        return null;
    }

    /**
     * Returns the element at the specified position in the list.
     * 
     * @param index The index.
     * @return The element at the specified position in the list.
     */
    public Step getStepAt(int index) {
        return (Step) steps.get(index);
    }

    /**
     * Returns the number of steps in the flow.
     * 
     * @return The number of steps in the flow.
     */
    public int getStepCount() {
        return steps.size();
    }

    private List steps;

    /**
     * Returns a list of all steps in the flow.
     * 
     *  @return A list of all steps in the flow.
     */
    public List getSteps() {
        return steps;
    }

    /**
     * Restores the list's parent link to this flow after deserialization.
     */
    private Object readResolve() throws ObjectStreamException {
        ((ROMObjectList) steps).setParent(this);

        return this;
    }

    /**
     * Removes the step at the specified index.
     * 
     * @param index The index.
     * @return The removed step.
     */
    public Step removeStep(int index) {
        return (Step) steps.remove(index);
    }

    /**
     * Removes the specified step.
     * 
     * @param step The step.
     * @return True if the step was removed.
     */
    public boolean removeStep(Step step) {
        // Matches by identity, not equals, and removes the last matching occurrence.
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i) == step) {
                steps.remove(i);

                return true;
            }
        }

        return false;
    }

    public void setComment(I18NString comment) {
        this.comment = comment;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Sets the flow name to the specified name.
     * 
     * @param flowName The flow name.
     */
    public void setName(I18NString flowName) {
        name = flowName;
    }

    /**
     * Sets the specified properties.
     * 
     * @param properties
     *           A collection of all property values. If null, the current properties are cleared.
     */
    public void setProperties(Properties properties) {
        // A null argument clears the current object in place. A non-null argument is adopted by
        // reference, not copied, so later changes by the caller show here.
        if (properties == null) {
            this.properties.clear();
        } else {
            this.properties = properties;
        }
    }

    /**
     * Sets the specified property.
     * 
     * @param name
     *           The property name.
     * @param value
     *           The property value.
     */
    public void setProperty(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        // A "guid" property is stored as the flow's guid.
        if ("guid".equals(name)) {
            setGuid(value);
        } else {
            properties.setProperty(name, value);
        }
    }

    /**
     * Replaces the step list with the content of the specified list.
     * Does nothing if the specified list is the step list itself.
     * 
     * @param list
     *           The new list. Must not be null.
     */
    public void setSteps(List list) {
        if (list == null) {
            throw new IllegalArgumentException("list must not be null");
        }

        // Without this check, clear() would empty the very list that is about to be copied back,
        // and all steps would be lost.
        if (steps == list) {
            return;
        }

        steps.clear();
        steps.addAll(list);
    }

    /**
     * Returns a text representation of this flow.
     * 
     * @return A text representation of this flow.
     */
    public String toString() {
        // Each step is written on its own line, followed by a newline.
        StringBuffer buffer = new StringBuffer(5 * 1024);

        for (int i = 0; i < steps.size(); i++) {
            Step step = (Step) steps.get(i);

            buffer.append(step.toString());
            buffer.append("\n");
        }

        return buffer.toString();
    }
}
