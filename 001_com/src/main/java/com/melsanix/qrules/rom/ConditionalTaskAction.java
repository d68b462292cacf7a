package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;

/**
 ** ROMObject type for conditional task action.
 **/
public class ConditionalTaskAction extends TaskAction {
		
	/**
	 * main if statement
	 */
	private IfThenBlockTA ifThenBlock;

	/**
	 * collection of <CODE>IfThenBlockTA</CODE> representing
	 * all the "else if" blocks if any
	 */
	private List elseIfThenBlocks = new ROMObjectList(this);

	/**
	 * list of <code>TaskAction</code> representing the "else" block
	 * if any
	 */
	private List elseTaskActions = new ROMObjectList(this);
	

	/*************************************************
	 * Constructs a new ConditionalTaskAction object.
	 *************************************************/
	public ConditionalTaskAction(){
		// The value 6 passed to the superclass constructor identifies this action kind.
		super(6);
	}


	/******************************************
	 * Adds the specified "else if" block to the
	 * end of the "else if" blocks.
	 ******************************************/
	public void addElseIfThenBlock(IfThenBlockTA ifThenBlock){
		// A null block is accepted here and would later fail in clone(), doRecursive() or
		// toString().
		elseIfThenBlocks.add(ifThenBlock);
	}


	/******************************************
	 * Adds the specified task action to the end 
	 * of the "else" block.
	 ******************************************/
	public void addElseTaskAction(TaskAction taskAction){
		elseTaskActions.add(taskAction);
	}


	/******************************************
	 * Adds the specified task action to the 
	 * specified index of the "else" block.
	 ******************************************/
	public void addElseTaskAction(
		TaskAction taskAction,
		int index) {

		elseTaskActions.add(index, taskAction);
	}


	/******************************************
	 * Deletes all the "else if" blocks.
	 ******************************************/
	public void clearElseIfThenBlocks(){
		elseIfThenBlocks.clear();
	}


	/******************************************
	 * Deletes all the elements from the "else" block.
	 ******************************************/
	public void clearElseTaskActions(){
		elseTaskActions.clear();
	}


	/******************************************
	 * Returns a copy of this conditional task
	 * action object.
	 * @return a copy of this conditional task
	 * action object
	 ******************************************/
	public Object clone() throws CloneNotSupportedException {
		ConditionalTaskAction retVal = (ConditionalTaskAction) super.clone();

		if (ifThenBlock != null) {
			// The cloned if block's parent is reset to the copy, because the clone would otherwise
			// still point at the original.
			retVal.ifThenBlock = (IfThenBlockTA) ifThenBlock.clone();
			retVal.ifThenBlock.setParent(retVal);
		}

		// Fresh lists owned by the copy replace the references shared by super.clone(), and are
		// then filled with cloned children.
		retVal.elseIfThenBlocks = new ROMObjectList(retVal);
		for (int i = 0; i < elseIfThenBlocks.size(); i++) {
			retVal.elseIfThenBlocks.add(
				((IfThenBlockTA) elseIfThenBlocks.get(i)).clone());
		}

		retVal.elseTaskActions = new ROMObjectList(retVal);
		for (int i = 0; i < elseTaskActions.size(); i++) {
			retVal.elseTaskActions.add(
				((TaskAction) elseTaskActions.get(i)).clone());
		}

		return retVal;
	}


	/******************************************
	 * Navigates recursively through the object
	 * using the specified RecursiveOperation
	 * object. For details see the 
	 * RecursiveOperation object.
	 * @param recursiveOperation The 
	 * RecursiveOperation object to be operated 
	 * on this ConditionalTaskAction object.
	 ******************************************/
	public void doRecursive(RecursiveOperation recursiveOperation){
 		// Visits in order: this action, the if block, each else-if block, then each else action.
 		recursiveOperation.operateOnConditionalTaskAction(this);
		if (ifThenBlock != null) {
			ifThenBlock.doRecursive(recursiveOperation);
		}

		for (int i = 0; i < elseIfThenBlocks.size(); i++) {
			IfThenBlockTA elseIf = (IfThenBlockTA) elseIfThenBlocks.get(i);
			elseIf.doRecursive(recursiveOperation);
		}

		for (int i = 0; i < elseTaskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) elseTaskActions.get(i);
			taskAction.doRecursive(recursiveOperation);
		}
	}


	/******************************************
	 * Returns the 'else if' block at the
	 * specified index.
	 * @return the 'else if' block at the
	 * specified index
	 ******************************************/
	public IfThenBlockTA getElseIfThenBlockAt(int index) {
		return (IfThenBlockTA) elseIfThenBlocks.get(index);
	}


	/******************************************
	 * Returns the number of 'else if' blocks.
	 * @return the number of 'else if' blocks
	 ******************************************/
	public int getElseIfThenBlockCount() {
		return elseIfThenBlocks.size();
	}


	/******************************************
	 * gets List of <CODE>IfThenBlockTA</CODE> representing
	 * all the "else if" blocks if any.
	 * This list is live and any update to this list
	 * will get reflected in the ConditionalTaskAction object.
	 * @return List of <CODE>IfThenBlockTA</CODE>
	 ******************************************/
	public List getElseIfThenBlocks() {
		return elseIfThenBlocks;
	}

	/******************************************
	 * Returns the number of task actions in 
	 * the "else" block.
	 * @return the number of task actions in 
	 * the "else" block
	 ******************************************/
	public int getElseTaskActionCount(){
		return elseTaskActions.size();
	}

	/******************************************
	 * Returns the list of <CODE>TaskAction</CODE> 
	 * in the "else" block. This list is live
	 * and any update to this list will get
	 * reflected in the "else" block.
	 * @return <CODE>List</CODE> of 
	 * <CODE>TaskAction</CODE>
	 ******************************************/
	public List getElseTaskActions() {
		return elseTaskActions;
	}


	/******************************************
	 * Returns the 'if' block of this  
	 * ConditionalTaskAction object, creating an
	 * empty one if none exists yet.
	 * @return the 'if' block
	 ******************************************/
	public IfThenBlockTA getIfThenBlock(){
		 // Lazily creates an empty if block, so a read can change state; toString() relies on
		 // this.
		 if (ifThenBlock == null) {
			 ifThenBlock = new IfThenBlockTA();
			 ifThenBlock.setParent(this);
		 }
		
		 return ifThenBlock;
	}

	
	/**
	 * After deserialization the children's parent links are reset to this instance.
	 */
	private Object readResolve() throws ObjectStreamException {
		if(ifThenBlock != null) {
			ifThenBlock.setParent(this);
		}
		((ROMObjectList)elseIfThenBlocks).setParent(this);
		((ROMObjectList)elseTaskActions).setParent(this);
		return this;
	}


	/******************************************
	 * Removes the specified else if block
	 * @return true if specified else if
	 * then block is removed, false otherwise
	 ******************************************/
	public boolean removeElseIfThenBlock(IfThenBlockTA elseIfThen) {
		return elseIfThenBlocks.remove(elseIfThen);
	}


	/******************************************
	 * Removes the task action at the specified
	 * index of the "else" block.
	 * @param index the index of the TaskAction object
	 * to be removed
	 * @return the TaskAction object removed
	 ******************************************/
	public TaskAction removeElseTaskAction(int index) {
		return (TaskAction) elseTaskActions.remove(index);
	}
	
	
	/******************************************
	 * Deletes the last occurrence (by identity)
	 * of the specified task action from
	 * the "else" block.
	 * @return true if a task action is
	 * removed from the "else" block
	 ******************************************/
	public boolean removeElseTaskAction(TaskAction taskAction){
		// The search runs from the end and compares by identity, so the last reference to this
		// exact object is removed even when an equal copy appears earlier.
		for (int i = elseTaskActions.size() - 1; i >= 0; i--) {
			if (elseTaskActions.get(i) == taskAction) {
				elseTaskActions.remove(i);
				return true;
			}
		}
		return false;
	}


	/******************************************
	 * Sets the list of  IfThenBlockTA objects. The already
	 * existing list of objects is removed and the
	 * new objects are added to IfThenBlockTA list
	 * @param list list of IfThenBlockTA
	 * type objects
	 ******************************************/
	public void setElseIfThenBlocks(List list) {
		if (list == null) {
			elseIfThenBlocks.clear();
			return;
		}
		
		// Passing the live list itself is a no-op, because clearing would empty the source before
		// copying.
		if(list == elseIfThenBlocks) {
			return;
		}
		
		elseIfThenBlocks.clear();
		elseIfThenBlocks.addAll(list);

	}


	/******************************************
	 * Sets the "else" block of this ConditionalTaskAction 
	 * object. The previous content, if any, 
	 * is removed and the specified list is copied to 
	 * the object.
	 ******************************************/	
	public void setElseTaskActions(List list){

		// Here a null list clears the else block, whereas ConditionalFlowAction.setElseFlowActions
		// throws on null.
		if (list == null) {
			elseTaskActions.clear();
			return;
		}

		if(list == elseTaskActions) {
			return;
		}

		elseTaskActions.clear();
		elseTaskActions.addAll(list);
	}


	/******************************************
	 * Sets the 'if' block of this ConditionalTaskAction 
	 * object with the specified ifThenBlockTaskAction
	 * object.
	 * @param ifThenBlockTaskAction the if block to be added to 
	 * this ConditionalTaskAction object.
	 ******************************************/
	public void setIfThenBlock(IfThenBlockTA ifThenBlockTaskAction){
		// Unlike ConditionalFlowAction, a null if block is rejected instead of replaced with an
		// empty one.
		if (ifThenBlockTaskAction == null) {
			throw new IllegalArgumentException(
				"Main IfThenBlock of a conditional statement cannot be null");
		}
		ifThenBlock = ifThenBlockTaskAction;
		ifThenBlock.setParent(this);
	}


	/******************************************
	 * Returns a String representation of this 
	 * ConditionalTaskAction object.
	 * @return String representation of the 
	 * ConditionalTaskAction object.
	 ******************************************/
	public String toString(){
		IfThenBlockTA ifBlock;
		StringBuffer buffer = new StringBuffer(250);
		
		// The getter is used on purpose so that an empty if block is created when none exists.
		ifBlock = getIfThenBlock();
		buffer.append(ifBlock.toString());

		for (int i = 0; i < elseIfThenBlocks.size(); i++) {
			ifBlock = (IfThenBlockTA) elseIfThenBlocks.get(i);
			buffer.append("\nelse");
			buffer.append(ifBlock.toString());
		}	
		
		int i;
		if (elseTaskActions.size() > 0) {
			buffer.append("\nelse");
			for (i = 0; i < elseTaskActions.size(); i++) {
				buffer.append("\n    ");
				buffer.append(elseTaskActions.get(i).toString());
			}
		}
		
		buffer.append("\nend if");
		return buffer.toString();
	}
	
}
