package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A decision: its expression fact, local variables, task actions, yes/no aliases and free-form
 * properties. The lists are ROMObjectLists owned by this instance, which is why clone and
 * readResolve rebuild or re-point their parent.
 */
public class Decision extends AbstractROMObject {
	/**
	 * Represents the comment.
	 */
	private I18NString comment;

	/**
	 * Fact or Action refernced by this decision.
	 * This is typically a AND, OR or NOT expression.
	 */
	private Fact fact;

	/**
	 * Represents the globally unique identifier.
	 */
	private String guid;
	
	/**
	 * List of LocalVariable instances.
	 */
	private List localVariables;

	/**
	 * Name of the decision.
	 */
	private I18NString name;

	/**
	 * Represents the name of the alias for no value of the decision object.
	 * Gets used when no decision instance of this decision object is created
	 * during a run.
	 */
	private I18NString noDecisionString;

	/**
	 * Properties of this object.
	 */
	private Properties properties;

	/**
	 * List of action objects.
	 */
	private List taskActions = new ROMObjectList(this);

	/**
	 * Represents the name of the alias for yes value of the decision object.
	 */
	private I18NString yesDecisionString;

	/**
	 * creates new instance of Decision.
	 */
	public Decision() {
		// The lists are created with this as parent, so items added later are tied to this
		// decision.
		localVariables = new ROMObjectList(this);
		properties = new Properties();
	}

	/**
	 * Add a localVariable to the decision.
	 *
	 * @param localVariable is the variable that needs to be added.
	 */
	public void addLocalVariable(final LocalVariable localVariable) {
		localVariables.add(localVariable);
	}

	/**
	 * Add a task Action instance to the decision object.
	 * Action instances are kept in the order in which they were added.
	 *
	 * @param taskAction represents the TaskAction to be added to the decision object.
	 */
	public void addTaskAction(final TaskAction taskAction) {
		// Null actions are rejected here, but setTaskActions copies whatever the given list holds
		// without this check.
		if (taskAction == null) {
			throw new IllegalArgumentException("taskAction must not be null");
		}
		taskActions.add(taskAction);
	}

	/**
	 * clear all localVariable objects.
	 *
	 */
	public void clearLocalVariables() {
		localVariables.clear();
	}

	/**
	 * clear all taskAction objects.
	 *
	 */
	public void clearTaskActionList() {
		taskActions.clear();
	}

	/**
	 * Creates and returns a clone of this object. This is a deep clone operation.
	 *
	 * @return a clone of this instance.
	 * @exception CloneNotSupportedException if the object's class does not
	 *               support the Cloneable interface. Subclasses
	 *               that override the clone method should also
	 *               throw CloneNotSupportedException if the object's
	 *               class does not support the Cloneable interface.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone() copies the field references, so every mutable field below must be replaced
		// or the clone would share state with the original.
		Decision retVal = (Decision) super.clone();

		if (name != null) {
			retVal.name = (I18NString) name.clone();
		}

		if (comment != null) {
			retVal.comment = (I18NString) comment.clone();
		}

		if (fact != null) {
			retVal.fact = (Fact) fact.clone();
		}

		// A fresh list is needed with the clone as its parent; reusing the copied reference would
		// attach the clone's actions to the original's list.
		retVal.taskActions = new ROMObjectList(retVal);

		for (int i = 0; i < taskActions.size(); i++) {
			retVal.taskActions.add(((TaskAction) taskActions.get(i)).clone());
		}

		if (yesDecisionString != null) {
			retVal.yesDecisionString = (I18NString) yesDecisionString.clone();
		}

		if (noDecisionString != null) {
			retVal.noDecisionString = (I18NString) noDecisionString.clone();
		}

		// Same as for the task actions: a new list parented to the clone, filled with cloned
		// variables.
		retVal.localVariables = new ROMObjectList(retVal);

		for (int i = 0; i < localVariables.size(); i++) {
			retVal.localVariables.add(((LocalVariable) localVariables.get(i)).clone());
		}

		// The properties are copied into a new object so that edits to one decision do not show in
		// the other. The values are strings, so a shallow copy is enough.
		retVal.properties = new Properties();
		retVal.properties.putAll(properties);
		return retVal;
	}

	/**
	 * Perform a recursive operation on this object and all dependent sub-objects.
	 *
	 * @param recursiveOperation operation to perform.
	 */
	public void doRecursive(final RecursiveOperation recursiveOperation) {
		// Order of the visit: this decision first, then the fact, then the local variables, then
		// the task actions. Operations that depend on seeing declarations before uses rely on this
		// order.
		recursiveOperation.operateOnDecision(this);

		if (fact != null) {
			fact.doRecursive(recursiveOperation);
		}

		for (int i = 0; i < localVariables.size(); i++) {
			LocalVariable variable = (LocalVariable) localVariables.get(i);
			variable.doRecursive(recursiveOperation);
		}

		for (int i = 0; i < taskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) taskActions.get(i);
			taskAction.doRecursive(recursiveOperation);
		}
	}

	/**
	 * Get the comment associated with this decision.
	 *
	 * @return comment for this decision.
	 */
	public I18NString getComment() {
		return comment;
	}

	/**
	 * Gets the fact object that encapsulates the logic for this decision.
	 *
	 * @return the fact object.
	 */
	public Fact getFact() {
		return fact;
	}

	/**
	 * Represents the globally unique identifier for this decision object.
	 *
	 * @return globally unique identifier for this decision object.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * get a localVariable from the name.
	 *
	 * @param localVarName name of the localvariable.
	 * @return returns the required LocalVariable.
	 */
	public LocalVariable getLocalVariable(final String localVarName) {
		// Linear search that returns the first match by name value. A variable with a null name or
		// null name value throws NullPointerException; localVarName null never matches.
		for (Iterator it = localVariables.iterator(); it.hasNext();) {
			LocalVariable var = (LocalVariable) it.next();

			if (var.getName().getValue().equals(localVarName)) {
				return var;
			}
		}

		return null;
	}

	/**
	 * Get a list of local variables objects.
	 *
	 * @return list of local variables.
	 */
	public List getLocalVariables() {
		// Returns the live list, so changes made through it bypass the add and remove methods.
		return localVariables;
	}

	/**
	 * Get the name of this decision object.
	 *
	 * @return name of this decision object.
	 */
	public I18NString getName() {
		return name;
	}

	/**
	 * Get the name of the alias for no decision to be made for this decision instance.
	 *
	 * @return name of the alias for no decision.
	 */
	public I18NString getNoDecisionString() {
		return noDecisionString;
	}

	/**
	 * Properties for this object.
	 *
	 * @return properties of this object.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Gets the value of a property.
	 *
	 * @param propertyName name of the property.
	 *
	 * @return value of the property.
	 */
	public String getProperty(final String propertyName) {
		if (propertyName == null) {
			throw new IllegalArgumentException("name must not be null");
		}

		return properties.getProperty(propertyName);
	}

	/**
	 * Gets a list of actions for the object.
	 *
	 * @return the list of Action objects.
	 */
	public List getTaskActions() {
		// Returns the live list, so callers can mutate it directly.
		return taskActions;
	}

	/**
	 * Gets the name of the alias of positive decision for the decision dialog.
	 *
	 * @return the name of the alias of positive decision for the decision dialog.
	 */
	public I18NString getYesDecisionString() {
		return yesDecisionString;
	}

	/**
	 * resolves the reference for the deserialization of an object.
	 *
	 * @return the current instance.
	 *
	 * @exception ObjectStreamException if an exception occurs.
	 */
	private Object readResolve() throws ObjectStreamException {
		((ROMObjectList) localVariables).setParent(this);
		((ROMObjectList) taskActions).setParent(this);

		// After deserialization the lists get their parent set back to this instance before it is
		// returned.
		return this;
	}

	/**
	 * Remove a local variable from the decision.
	 *
	 * @param localVariable local variable to remove.
	 *
	 * @return true if object was found and removed else false.
	 */
	public boolean removeLocalVariable(final LocalVariable localVariable) {
		return localVariables.remove(localVariable);
	}

	/**
	 * Remove an task Action instance from the decision.
	 *
	 * @param taskAction represents the Action that needs to be removed.
	 *
	 * @return true if object was found and removed else false.
	 */
	public boolean removeTaskAction(final TaskAction taskAction) {
		return taskActions.remove(taskAction);
	}

	/**
	 * Set the comment associated with this decision.
	 *
	 * @param comment for this decision.
	 */
	public void setComment(final I18NString comment) {
		this.comment = comment;
	}

	/**
	 * Sets the fact object for this decision.
	 *
	 * @param fact fact object.
	 */
	public void setFact(final Fact fact) {
		this.fact = fact;
	}

	/**
	 * Represents the globally unique identifier for this decision object.
	 *
	 * @param guid represents the globally unique identifier.
	 */
	public void setGuid(final String guid) {
		this.guid = guid;
	}

	/**
	 * set the localVariables.
	 *
	 * @param listOfLocalVariables the local variables to set.
	 */
	public void setLocalVariables(final List listOfLocalVariables) {
		if (listOfLocalVariables == null) {
			throw new IllegalArgumentException("list must not be null");
		}

		// Passing the decision's own list would otherwise clear it before copying, leaving it
		// empty.
		if (localVariables == listOfLocalVariables) {
			return;
		}

		// The contents are copied into the owned list rather than the reference being replaced, so
		// the list keeps this decision as its parent.
		localVariables.clear();
		localVariables.addAll(listOfLocalVariables);
	}

	/**
	 * Set the name of this decision object.
	 *
	 * @param  nameOfDecision name of this decision object.
	 */
	public void setName(final I18NString nameOfDecision) {
		this.name = nameOfDecision;
	}

	/**
	 * Set the name of the alias for no decision to be made for this decision instance.
	 *
	 * @param  noDecision name of the alias for no decision.
	 */
	public void setNoDecisionString(final I18NString noDecision) {
		this.noDecisionString = noDecision;
	}

	/**
	 * Set the properties.
	 *
	 * @param properties The properties to set
	 */
	public void setProperties(final Properties properties) {
		if (properties == null) {
			throw new IllegalArgumentException("properties must not be null");
		}

		// Guards against clearing the source when it is the same object as the target.
		if (this.properties == properties) {
			return;
		}

		this.properties.clear();
		this.properties.putAll(properties);
	}

	/**
	 * Sets the value of a property. If the property does not already exist,
	 * it is created. The names guid, yesAlias and noAlias set the
	 * corresponding fields instead.
	 *
	 * @param name Property name
	 * @param value Property value
	 */
	public void setProperty(final String name, final String value) {
		if (name == null) {
			throw new IllegalArgumentException("name must not be null");
		}

		// "guid" must match in case, while the alias names match in any case. These three names
		// never go into properties, so toString does not list them.
		if (name.equals("guid")) {
			setGuid(value);
		} else if (name.equalsIgnoreCase("yesAlias")) {
			// The value is wrapped with a null second argument; any existing alias object is
			// replaced, not updated.
			yesDecisionString = new I18NString(value, null);
		} else if (name.equalsIgnoreCase("noAlias")) {
			noDecisionString = new I18NString(value, null);
		} else {
			properties.setProperty(name, value);
		}
	}

	/**
	 * Set a list of actions for the object.
	 *
	 * @param listOfTaskActions actions for the object.
	 */
	public void setTaskActions(final List listOfTaskActions) {
		if (listOfTaskActions == null) {
			throw new IllegalArgumentException("list must not be null");
		}

		// Same self-assignment guard as in setLocalVariables.
		if (this.taskActions == listOfTaskActions) {
			return;
		}

		taskActions.clear();
		taskActions.addAll(listOfTaskActions);
	}

	/**
	 * Set the name of the alias of positive decision for the decision dialog.
	 *
	 * @param  yesDecision name of the alias of positive decision for the decision dialog.
	 */
	public void setYesDecisionString(final I18NString yesDecision) {
		this.yesDecisionString = yesDecision;
	}

	/**
	 * get String representation of this Decision.
	 *
	 * @return String representation of this Decision.
	 */
	public String toString() {
		// Output layout: a header, then local variables, properties and actions, each group
		// followed by a blank line only when it is non-empty, then the expression and the
		// terminator.
		StringBuffer buffer = new StringBuffer(500);
		buffer.append("decision ");

		if (name != null) {
			buffer.append("\"" + name.toString() + "\"");
		}

		// add all the localVariables.
		for (int i = 0; i < localVariables.size(); i++) {
			LocalVariable var = (LocalVariable) localVariables.get(i);
			buffer.append("\n    " + var.toString() + ";");
		}

		if (localVariables.size() > 0) {
			buffer.append("\n");
		}

		// add all the properties.
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String propName = (String) entry.getKey();
			String propValue = (String) entry.getValue();
			buffer.append("\n    property " + propName + " = \"" + propValue + "\";");
		}

		if (properties.size() > 0) {
			buffer.append("\n");
		}

		// add all the actions.
		for (int i = 0; i < taskActions.size(); i++) {
			TaskAction ta = (TaskAction) taskActions.get(i);
			buffer.append("\n    " + ta.toString() + ";");
		}

		if (taskActions.size() > 0) {
			buffer.append("\n");
		}

		if (fact != null) {
			buffer.append("\n    expression = " + fact.toString() + ";");
		}

		buffer.append("\nend decision;");

		return buffer.toString();
	}
}
