/*
 * Models a while-loop step in a task: a condition Fact and an ordered body of TaskActions. The
 * body lives in a ROMObjectList that records this object as its parent. clone and readResolve both
 * keep the list attached to the right owner. doRecursive walks the condition and then each body
 * action in order.
 */
package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;

public class WhileTaskAction extends TaskAction {
	private Fact fact;
	/**
	 * The body list is created with this object as its parent.
	 */
	private List taskActions = new ROMObjectList(this);

	public WhileTaskAction() {
		super(8);
	}

	public void addTaskAction(TaskAction taskAction) {
		if (taskAction == null) {
			// Null actions are rejected, so every body entry can be cast and walked.
			throw new IllegalArgumentException("taskAction must not be null");
		}
		this.taskActions.add(taskAction);
	}

	public void clearTaskActions() {
		taskActions.clear();
	}

	public Object clone() throws CloneNotSupportedException {
		WhileTaskAction retVal = (WhileTaskAction) super.clone();
		if (fact != null) {
			retVal.fact = (Fact) fact.clone(); 
		}
		
		// The clone gets a fresh list whose parent is the clone, filled with clones of each body
		// action; sharing the list would tie both loops to one body.
		retVal.taskActions = new ROMObjectList(retVal);
		for (int i = 0; i < taskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) taskActions.get(i);
			retVal.taskActions.add(taskAction.clone());
		}
		return retVal;
	}

	public void doRecursive(RecursiveOperation operation) {
		operation.operateOnWhileTaskAction(this);

		if (fact != null) {
			fact.doRecursive(operation);
		}
		for (int i = 0; i < taskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) taskActions.get(i);
			taskAction.doRecursive(operation);
		}
	}

	public Fact getFact() {
		return fact;
	}
	
	public TaskAction getTaskActionAt(int index) {
		return (TaskAction) taskActions.get(index);
	}

	public int getTaskActionCount() {
		return taskActions.size();
	}
	
	public List getTaskActions() {
		return taskActions;
	}

	/**
	 * Called by Java serialization after reading; it attaches the list to this object again as its
	 * parent.
	 */
	private Object readResolve() throws ObjectStreamException {
		((ROMObjectList) taskActions).setParent(this);
		return this;
	}

	public boolean removeTaskAction(TaskAction taskAction) {
		return taskActions.remove(taskAction);
	}

	public void setFact(Fact fact) {
		this.fact = fact;
	}

	public void setTaskActions(List list) {
		if (list == null) {
			taskActions.clear();
			return;
		}
		// Passing the list already held returns early, because clearing it first would empty the
		// source before addAll copied it.
		if (taskActions == list) {
			return;
		}
		taskActions.clear();
		taskActions.addAll(list);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("while("); 
		if (fact != null) {
			buffer.append(fact.toString());
		}
		buffer.append(")"); 
		for (int i = 0; i < taskActions.size(); i++) {
			buffer.append("\n    ");
			buffer.append(taskActions.get(i).toString());
		}
		buffer.append("\nend while");
		return buffer.toString();
	}
}
