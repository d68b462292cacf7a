package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A task: name, comment, GUID, local variables, task actions and properties.
 */
public class Task extends AbstractROMObject {

    private I18NString comment;

    private String     guid;       // GUID for the Task object

    private List       localVariables;

    private I18NString name;

    private Properties properties;

    private List       taskActions;

    /**
     * Creates a new Task object.
     */
    public Task() {
        // Both lists have this task as parent, set again by readResolve after deserialization.
        taskActions = new ROMObjectList(this);
        localVariables = new ROMObjectList(this);
        properties = new Properties();
    }

    /**
     * Adds the specified local variable to this task.
     *
     * @param localVariable the local variable to add
     */
    public void addLocalVariable(LocalVariable localVariable) {
        if (localVariable == null) {
            throw new IllegalArgumentException("localVariable must not be null");
        }
        localVariables.add(localVariable);
    }

    /**
     * Adds the specified task action to this task.
     *
     * @param taskAction the task action to add
     */
    public void addTaskAction(TaskAction taskAction) {
        if (taskAction == null) {
            throw new IllegalArgumentException("taskAction must not be null");
        }
        taskActions.add(taskAction);
    }

    /**
     * Clears the LocalVariables list.
     */
    public void clearLocalVariables() {
        localVariables.clear();
    }

    /**
     * Clears the TaskAction list.
     */
    public void clearTaskActionList() {
        taskActions.clear();
    }

    /**
     * Creates a clone of this object (with all local variables and task actions automatically cloned).
     *
     * @return a clone of this object
     *
     * @exception CloneNotSupportedException if unable to clone this object
     */
    public Object clone() throws CloneNotSupportedException {
        Task retVal = (Task)super.clone();

        if (name != null) {
            // Unlike Step, the name and comment are cloned, not shared.
            retVal.name = (I18NString)name.clone();
        }
        if (comment != null) {
            retVal.comment = (I18NString)comment.clone();
        }

        // A new table is filled with putAll, so only direct entries are copied, not defaults of
        // the source table.
        retVal.properties = new Properties();
        retVal.properties.putAll(properties);

        // Each list in the clone is rebuilt with the clone as parent and filled with cloned
        // elements.
        retVal.localVariables = new ROMObjectList(retVal);
        for (int i = 0; i < localVariables.size(); i++) {
            LocalVariable variable = (LocalVariable)localVariables.get(i);
            retVal.localVariables.add(variable.clone());
        }

        retVal.taskActions = new ROMObjectList(retVal);
        for (int i = 0; i < taskActions.size(); i++) {
            TaskAction taskAction = (TaskAction)taskActions.get(i);
            retVal.taskActions.add(taskAction.clone());
        }

        return retVal;
    }
    
    public void doRecursive(RecursiveOperation operation) {
        
        // Visit order: this task, then local variables, then task actions.
        operation.operateOnTask(this);
        
        for (int i = 0; i < localVariables.size(); i++) {
            LocalVariable variable = (LocalVariable)localVariables.get(i);
            variable.doRecursive(operation);
        }
        for (int i = 0; i < taskActions.size(); i++) {
            TaskAction taskAction = (TaskAction)taskActions.get(i);
            taskAction.doRecursive(operation);
        }
    }
    

    /**
     * Gets the comment.
     *
     * @return the comment
     *
     * @see I18NString
     */
    public I18NString getComment() {
        return comment;
    }

    /**
     * Gets the tasks's GUID.
     *
     * @return the GUID
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Get the local variable with the given name.
     * 
     * @param localVarName the name of the variable to retrieve
     * 
     * @return LocalVariable with name == localVarName, or <code>null</code> if not found
     */
    public LocalVariable getLocalVariable(String localVarName) {
        Iterator it = localVariables.iterator();
        while (it.hasNext()) {
            LocalVariable var = (LocalVariable) it.next();
            // Every variable must have a non-null name and value here, or this throws; a null
            // localVarName finds nothing.
            if (var.getName().getValue().equals(localVarName)) { 
                return var; 
            }
        }
        
        return null;
    }
    
    /**
     * Gets the list of local variables.
     *
     * @return the list of local variables
     *
     * @see ROMObjectList
     * @see LocalVariable
     */
    public List getLocalVariables() {
        return localVariables;
    }

    /**
     * Gets the task's name.
     *
     * @return the name
     *
     * @see I18NString
     */
    public I18NString getName() {
        return name;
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
     * Gets the list of task actions.
     *
     * @return the list of task actions
     *
     * @see ROMObjectList
     * @see TaskAction
     */
    public List getTaskActions() {
        return taskActions;
    }

    /**
     * Deserialization restores the lists without their parent; both are reset to this task.
     */
    private Object readResolve() throws ObjectStreamException {
        ((ROMObjectList)localVariables).setParent(this);
        ((ROMObjectList)taskActions).setParent(this);
        return this;
    }

    /**
     * Removes the specified local variable from this task.
     *
     * @param localVariable the local variable to remove
     *
     * @return <code>true</code> if the local variable was removed
     */
    public boolean removeLocalVariable(LocalVariable localVariable) {
        if (localVariable == null) {
            throw new IllegalArgumentException("localVariable must not be null");
        }
        // Removal uses equals, unlike Step.removeFlowAction, which matches by identity.
        return localVariables.remove(localVariable);
    }

    /**
     * Removes the specified task action from this task.
     *
     * @param taskAction the task action to remove
     *
     * @return <code>true</code> if the task action was removed
     */
    public boolean removeTaskAction(TaskAction taskAction) {
        if (taskAction == null) {
            throw new IllegalArgumentException("taskAction must not be null");
        }
        return taskActions.remove(taskAction);
    }

    /**
     * Sets the comment.
     *
     * @param comment the comment
     *
     * @see I18NString
     */
    public void setComment(I18NString comment) {
        this.comment = comment;
    }

    /**
     * Sets the Task's GUID
     *
     * @param guid the value to be set.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Sets the local variable list.
     *
     * @param list the local variable list
     *
     * @see ROMObjectList
     */
    public void setLocalVariables(List list) {
        // Unlike Step, a null list is rejected instead of clearing.
        if (list == null) {
            throw new IllegalArgumentException("list must not be null");
        }

        // Passing our own list returns early; clearing first would empty the source before the
        // copy.
        if (localVariables == list) {
            return;
        }

        localVariables.clear();
        localVariables.addAll(list);
    }

    /**
     * Sets the task's name.
     *
     * @param name the name
     *
     * @see I18NString
     */
    public void setName(I18NString name) {
        this.name = name;
    }

    /**
     * Sets the property list.
     *
     * @param properties the property list
     *
     * @see Properties
     */
    public void setProperties(Properties properties) {
        if (properties == null) {
            throw new IllegalArgumentException("properties must not be null");
        }

        if (this.properties == properties) {
            return;
        }

        this.properties.clear();
        this.properties.putAll(properties);
    }

    /**
     * Sets the value of the specified property.  The property "guid" sets
     * the task's GUID.
     *
     * @param name the name of the property
     * @param value the value of the property
     */
    public void setProperty(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        // The key "guid" goes to the GUID field and is never stored in the property table.
        if (name.equals("guid")) {
            setGuid(value);
        } else {
            properties.setProperty(name, value);
        }
    }

    /**
     * Sets the task action list.
     *
     * @param list the task action list
     *
     * @see ROMObjectList
     */
    public void setTaskActions(List list) {
        if (list == null) {
            throw new IllegalArgumentException("list must not be null");
        }

        if (taskActions == list) {
            return;
        }

        taskActions.clear();
        taskActions.addAll(list);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(500);

        buffer.append("task ");

        if (name != null) {
            buffer.append(new StringBuffer("\"").append(name.toString()).append("\"").toString());
        }

        for (int i = 0; i < localVariables.size(); i++) {
            LocalVariable var = (LocalVariable)localVariables.get(i);
            buffer.append(new StringBuffer("\n    ").append(var.toString()).append(";").toString());
        }
        if (localVariables.size() > 0) {
            buffer.append("\n");
        }

        // Properties come out in hash table order, so their order in the text is not fixed.
        for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String propName = (String)entry.getKey();
            String propValue = (String)entry.getValue();
            buffer.append(new StringBuffer("\n    property ").append(propName).append(" = \"").append(propValue).append("\";").toString());
        }
        if (properties.size() > 0) {
            buffer.append("\n");
        }

        for (int i = 0; i < taskActions.size(); i++) {
            TaskAction ta = (TaskAction)taskActions.get(i);
            buffer.append(new StringBuffer("\n    ").append(ta.toString()).append(";").toString());
        }

        buffer.append("\nend task;");

        return buffer.toString();
    }
}
