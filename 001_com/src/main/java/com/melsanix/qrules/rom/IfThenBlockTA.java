/*
 * Pairs an optional Fact condition with an ordered list of task actions as an if/then entry. The
 * task-action list is a ROMObjectList parented to this block. clone deep-copies the fact and each
 * action into a new list owned by the clone, and readResolve restores the list's parent after
 * deserialization. doRecursive visits the block, then the fact if it is set, then each action in
 * order.
 */
package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;

/**
 * Entry pairing of an if statement (a Guard) with an action to take.
 */

public class IfThenBlockTA extends AbstractROMObject {
	/**
	 * May be null; clone, doRecursive and toString each skip it in that case.
	 */
	private Fact fact;
	private List taskActions;

	public IfThenBlockTA() {
		taskActions = new ROMObjectList(this);
	}

	public void addTaskAction(TaskAction taskAction) {
		if (taskAction == null) {
			throw new IllegalArgumentException("taskAction must not be null");
		}
		taskActions.add(taskAction);
	}

	public void addTaskAction(TaskAction taskAction, int index) {
		if (taskAction == null) {
			throw new IllegalArgumentException("taskAction must not be null");
		}
		taskActions.add(index, taskAction);
	}

	public void clearTaskActions() {
		taskActions.clear();
	}

	public Object clone() throws CloneNotSupportedException {
		// The shallow-copied list is replaced below so the original and the clone do not share
		// actions.
		IfThenBlockTA retVal = (IfThenBlockTA) super.clone();
		if (this.fact != null){
			retVal.fact = (Fact) this.fact.clone();
		}
		retVal.taskActions = new ROMObjectList((AbstractROMObject)retVal);
		for (int i = 0; i < this.taskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) this.taskActions.get(i);
			retVal.taskActions.add(taskAction.clone());
		}
		return retVal;
	}

	public void doRecursive(RecursiveOperation recursiveOperation) {
		recursiveOperation.operateOnIfThenBlockTA(this);
		if (this.fact != null){
			this.fact.doRecursive(recursiveOperation);
		}
		for (int i = 0; i < this.taskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) this.taskActions.get(i);
			taskAction.doRecursive(recursiveOperation);
		}
	}

	public Fact getFact(){
		return fact;
	}
	
	public TaskAction getTaskActionAt(int index) {
		return (TaskAction) this.taskActions.get(index);
	}

	public int getTaskActionCount() {
		return this.taskActions.size();
	}

	public List getTaskActions() {
		return this.taskActions;
	}

	/**
	 * Only the list is re-parented here; this class never parents the fact.
	 */
	private Object readResolve() throws ObjectStreamException {
		((ROMObjectList) this.taskActions).setParent(this);
		return this;
	}

	public TaskAction removeTaskAction(int index) {
		return (TaskAction) this.taskActions.remove(index);
	}

	public boolean removeTaskAction(TaskAction taskAction) {
		if (taskAction == null) {
			throw new IllegalArgumentException("taskAction must not be null");
		}
		// Identity match from the end: removes the last occurrence of that exact instance and
		// returns false if it is not found.
		for (int i = this.taskActions.size() - 1; i >= 0; i--) {
			if (this.taskActions.get(i) == taskAction) {
				this.taskActions.remove(i);
				return true;
			}
		}
		return false;
	}

	public void setFact(Fact fact){
		this.fact = fact;
	}
	
	/**
	 * Each action is indented by four spaces and ends with ";" and a newline. With no fact the
	 * header reads if() then.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(200);
		buffer.append("if(");
		if (this.fact != null){
			buffer.append(fact.toString());
		}
		buffer.append(") then\n");
		for (int i = 0; i < this.taskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) this.taskActions.get(i);
			buffer.append("    ").append(taskAction.toString());
			buffer.append(";\n");
		}
		return buffer.toString();
	}
}
