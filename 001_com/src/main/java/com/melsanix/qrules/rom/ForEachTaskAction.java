package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;

/**
 * Task action that loops over a collection given by an "In" fact and runs its child actions each
 * time round.
 */
public class ForEachTaskAction extends TaskAction {

    /**
     * Constructs a new ForEachTaskAction object.
     */
    public ForEachTaskAction() {
        super(7);
    }

    /**
     * Adds the specified task action.
     * 
     * @param taskAction The task action.
     */
    public void addTaskAction(TaskAction taskAction) {
        if (taskAction == null) {
            throw new IllegalArgumentException("taskAction must not be null");
        }

        taskActions.add(taskAction);
    }

    /**
     * Removes all task actions from the list.
     */
    public void clearTaskActions() {
        taskActions.clear();
    }

    /**
     * Creates a deep-copy clone of this object.
     * 
     * @return A deep-copy clone of this object.
     * @throws CloneNotSupportedException if a clone cannot be made.
     */
    public Object clone() throws CloneNotSupportedException {
        ForEachTaskAction retVal = (ForEachTaskAction) super.clone();
        
        // Clone the fact...
        
        if (fact != null) {
            // The fact is copied only when present, because it may be null.
            retVal.fact = (SimpleFact) fact.clone();
        }
        
        // Create a new list (avoiding side-effects)...

        retVal.taskActions = new ROMObjectList(retVal);

        for (int i = 0; i < taskActions.size(); i++) {
            TaskAction taskAction = (TaskAction) taskActions.get(i);

            retVal.taskActions.add(taskAction.clone());
        }

        return retVal;
    }

    /**
     * Executes the specified RecursiveOperation on all child objects.
     * 
     * @param recursiveOperation
     *            The RecursiveOperation.
     */
    public void doRecursive(RecursiveOperation recursiveOperation) {
        // The order of the visit is this action, then the fact, then the children in list order.
        recursiveOperation.operateOnForEachTaskAction(this);

        // Operate on the fact...

        if (fact != null) {
            fact.doRecursive(recursiveOperation);
        }

        // Operate on all children...

        for (int i = 0; i < taskActions.size(); i++) {
            TaskAction taskAction = (TaskAction) taskActions.get(i);

            taskAction.doRecursive(recursiveOperation);
        }
    }

    /** Stores the fact; it must have the "In" comparator. */
    private SimpleFact fact;

    /**
     * Returns the fact.
     *
     * @return A SimpleFact with the "In" comparator, or null.
     */
    public SimpleFact getFact() {
        return fact;
    }

    private String implicitVariableTypeName;

    /**
     * This is the name of the implicit variable type.
     * For example: A foreach action may say
     * "foreach Order o in Customer.orders do", where 'Order o' is the
     * implicit variable.
     */
    public String getImplicitVariableTypeName() {
        return implicitVariableTypeName;
    }

    /**
     * Returns the task action at the specified index.
     * 
     * @param index The index.
     * @return The task action at the specified index.
     */
    public TaskAction getTaskActionAt(int index) {
        return (TaskAction) taskActions.get(index);
    }

    /**
     * Returns the number of task actions in the task action list.
     * 
     * @return The number of task actions in the task action list.
     */
    public int getTaskActionCount() {
        return taskActions.size();
    }

    /**
     * The list is created with this action as its parent, so added actions are bound to it.
     */
    private List taskActions = new ROMObjectList(this);

    /**
     * Returns a list of all task actions.
     * 
     * @return A list of all task actions.
     */
    public List getTaskActions() {
        return taskActions;
    }

    /**
     * Restores the list's parent link after deserialization.
     */
    private Object readResolve() throws ObjectStreamException {
        ((ROMObjectList) taskActions).setParent(this);

        return this;
    }

    /**
     * Removes the specified task action.
     * 
     * @param taskAction The task action.
     * @return True if the task action was removed.
     */
    public boolean removeTaskAction(TaskAction taskAction) {
        // This uses List.remove, which matches by equals rather than identity, and removes the
        // first match.
        return taskActions.remove(taskAction);
    }

    /**
     * Sets the fact.
     * 
     * @param simpleFact
     *            A SimpleFact with the "In" comparator, or null.
     * @throws IllegalArgumentException if the fact does not have the "In" comparator.
     */
    public void setFact(SimpleFact simpleFact) {
        if (simpleFact != null) {
            String comp = simpleFact.getComparator();

            // A fact with any other comparator, including a null one, is rejected, and the current
            // fact is left unchanged.
            if (!"In".equals(comp)) {
                String message = "fact must have \"In\" as the comparator";

                throw new IllegalArgumentException(message);
            }
        }

        fact = simpleFact;
    }

    public void setImplicitVariableTypeName(String typeName) {
        implicitVariableTypeName = typeName;
    }

    /**
     * Replaces the task action list with the content of the specified list.
     * 
     * @param list
     *            The new list. If the list is null then this method has the same effect as
     *            clearTaskActions().
     */
    public void setTaskActions(List list) {
        if (list == null) {
            taskActions.clear();
        } else {
            // Without this check, clearing the list would wipe out the very source it is about to
            // copy.
            if (taskActions == list) {
                return;
            }

            taskActions.clear();
            taskActions.addAll(list);
        }
    }

    /**
     * Returns a String representation of this object.
     * 
     * @return A String representation of this object.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(250);

        buffer.append("foreach ");

        // The left and right values are printed only when present. For example, an lvalue "o" and
        // an rvalue "Customer.orders" give "foreach o in Customer.orders", and each child action
        // follows on an indented line.
        if (fact != null) {
            if (fact.getLValue() != null) {
                buffer.append(fact.getLValue().toString());
            }

            if (fact.getRValue() != null) {
                buffer.append(" in ");
                buffer.append(fact.getRValue().toString());
            }
        }

        for (int i = 0; i < taskActions.size(); i++) {
            buffer.append("\n    ");
            buffer.append(taskActions.get(i).toString());
        }

        buffer.append("\nend foreach");

        return buffer.toString();
    }
}
