package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;

/**
 ** ROMObject type for conditional flow action.
 **/
public class ConditionalFlowAction extends FlowAction {
		
	/**
	 * main if statement
	 */
	private IfThenBlockFA ifThenBlock;

	/**
	 * collection of <CODE>IfThenBlockFA</CODE> representing
	 * all the "else if" blocks if any
	 */
	private List elseIfThenBlocks = new ROMObjectList(this);

	/**
	 * List of <code>FlowAction</code> representing the "else" block
	 * if any
	 */
	private List elseFlowActions = new ROMObjectList(this);


	/*************************************************
	 * Constructs a new ConditionalFlowAction object.
	 *************************************************/
	public ConditionalFlowAction(){
		// The value 2 passed to the superclass constructor is specific to this action kind;
		// ConditionalTaskAction passes 6.
		super(2);
	}


	/******************************************
	 * Adds the specified flow action to the end 
	 * of the "else" block.
	 ******************************************/
	public void addElseFlowAction(FlowAction flowAction){
		// The else list is a ROMObjectList owned by this object and is not null-checked here,
		// unlike addElseIfThenBlock.
		elseFlowActions.add(flowAction);
	}


	/******************************************
	 * Adds the specified else if block.
	 ******************************************/
	public void addElseIfThenBlock(IfThenBlockFA elseIfThen){
		if (elseIfThen == null) {
			throw new IllegalArgumentException(
				"elseIfThen must not be null");
		}
		elseIfThenBlocks.add(elseIfThen);
	}


	/******************************************
	 * Deletes all the elements from the "else" block.
	 ******************************************/
	public void clearElseFlowActions(){
		elseFlowActions.clear();
	}


	/******************************************
	 * Deletes all the "else if" blocks.
	 ******************************************/
	public void clearElseIfThenBlocks(){
		elseIfThenBlocks.clear();
	}


	/******************************************
	 * Returns a copy of this conditional flow
	 * action object.
	 * @return a copy of this conditional flow
	 * action object
	 ******************************************/
	public Object clone() throws CloneNotSupportedException {
		// super.clone() would share the lists and the if block, so each is replaced with cloned
		// children owned by the copy.
		ConditionalFlowAction retVal = (ConditionalFlowAction) super.clone();
		
		if(ifThenBlock != null) {
			// The setter is used so the cloned if block's parent is the copy rather than the
			// original.
			retVal.setIfThenBlock((IfThenBlockFA)ifThenBlock.clone());
		}
		
		// The new list is created with retVal as its owner before the clones are added.
		retVal.elseIfThenBlocks = new ROMObjectList(retVal);
		for(int i = 0; i < elseIfThenBlocks.size(); i++) {
			IfThenBlockFA elseIf = (IfThenBlockFA)elseIfThenBlocks.get(i);
			retVal.elseIfThenBlocks.add(elseIf.clone());
		}
		
		retVal.elseFlowActions = new ROMObjectList(retVal);
		for(int i = 0; i < elseFlowActions.size(); i++) {
			FlowAction flowAction = (FlowAction)elseFlowActions.get(i);
			retVal.elseFlowActions.add(flowAction.clone());
		}
		return retVal;
	}


	/******************************************
	 * Navigates recursively through the object
	 * using the specified RecursiveOperation
	 * object. For details see the 
	 * RecursiveOperation object.
	 * @param op The RecursiveOperation object 
	 * to be operated on this object.
	 ******************************************/
	public void doRecursive(RecursiveOperation op){
		// Visits in order: this action, the if block, each else-if block, then the else actions.
		op.operateOnConditionalFlowAction(this);
		if(ifThenBlock != null) {
			ifThenBlock.doRecursive(op);
		}
	
		for(int i = 0; i < elseIfThenBlocks.size(); i++) {
			IfThenBlockFA elseIfThenBlock = (IfThenBlockFA)elseIfThenBlocks.get(i);
			elseIfThenBlock.doRecursive(op);
		}
		
		for(int i = 0; i < elseFlowActions.size(); i++) {
			FlowAction flowAction = (FlowAction)elseFlowActions.get(i);
			flowAction.doRecursive(op);
		}
	}


	/******************************************
	 * Returns the number of flow actions in 
	 * the "else" block.
	 * @return the number of flow actions in 
	 * the "else" block
	 ******************************************/
	public int getElseFlowActionCount(){
		return elseFlowActions.size();
	}


	/******************************************
	 * Returns the list of <CODE>FlowAction</CODE> 
	 * in the "else" block. This list is live
	 * and any update to this list will get
	 * reflected in the "else" block.
	 * @return List of <CODE>FlowAction</CODE>
	 ******************************************/
	public List getElseFlowActions() {
		return elseFlowActions;
	}


	/******************************************
	 * Returns the number of 'else if' blocks.
	 * @return the number of 'else if' blocks
	 ******************************************/
	public int getElseIfThenBlockCount() {
		return elseIfThenBlocks.size();
	}


	/******************************************
	 * gets List of <CODE>IfThenBlockFA</CODE> representing
	 * all the "else if" blocks if any.
	 * This list is live and any update to this list
	 * will get reflected in the ConditionalFlowAction object.
	 * @return List of <CODE>IfThenBlockFA</CODE>
	 ******************************************/
	public List getElseIfThenBlocks() {
		return elseIfThenBlocks;
	}


	/******************************************
	 * Returns the 'if' block of this  
	 * FlowAction object, creating an empty
	 * one if none exists yet.
	 * @return the 'if' block
	 ******************************************/
	public IfThenBlockFA getIfThenBlock() {
		 // Lazily creates an empty if block, so calling this getter changes the object and
		 // toString() always has an if block.
		 if(ifThenBlock == null) {
			 ifThenBlock = new IfThenBlockFA();
		     ifThenBlock.setParent(this);
		 }
		
		 return ifThenBlock;
	}


	/**
	 * After deserialization the children's parent links are reset to this instance, so they point
	 * at the object that readResolve returns.
	 */
	private Object readResolve() throws ObjectStreamException {
		if(ifThenBlock != null) {
			ifThenBlock.setParent(this);
		}
		((ROMObjectList)elseIfThenBlocks).setParent(this);
		((ROMObjectList)elseFlowActions).setParent(this);
		return this;
	}


	/******************************************
	 * Deletes the first occurrence of the 
	 * specified FlowAction object from
	 * the "else" block.
	 * @return true if a flow action is
	 * removed from the "else" block
	 ******************************************/
	public boolean removeElseFlowAction(FlowAction flowAction) {
		return elseFlowActions.remove(flowAction);
	}


	/******************************************
	 * Removes the specified else if block
	 * @return true if specified else if
	 * then block is removed, false otherwise
	 ******************************************/
	public boolean removeElseIfThenBlock(IfThenBlockFA elseIfThen) {
		return elseIfThenBlocks.remove(elseIfThen);
	}


	/******************************************
	 * Sets the "else" block of this ConditionalFlowAction 
	 * object. The previous content, if any, 
	 * is removed and the specified list is copied to 
	 * the object.
	 ******************************************/
	public void setElseFlowActions(List list) {
		if (list == null) {
			throw new IllegalArgumentException(
				"list must not be null");
		}

		// Passing the live list itself is a no-op; clearing it first would empty the source before
		// addAll copied it.
		if(list == elseFlowActions) {
			return;
		}
		
		elseFlowActions.clear();
		elseFlowActions.addAll(list);
	}


	/******************************************
	 * Deletes the existing list of "else if" blocks
	 * and adds the specified list of "else if" blocks.
	 ******************************************/
	public void setElseIfThenBlocks(List list) {
		// Unlike setElseFlowActions, a null list here just clears the else-if blocks.
		if (list == null) {
			elseIfThenBlocks.clear();
			return;
		}

		if(list == elseIfThenBlocks) {
			return;
		}

		elseIfThenBlocks.clear();
		elseIfThenBlocks.addAll(list);
	}


	/******************************************
	 * Sets the 'if' block of this FlowAction 
	 * object with the specified ifThenBlock
	 * object.
	 * If a null value has been passed,
	 * then an empty IfThenBlockFA object
	 * is created and added.
	 * @param ifThenBlock the if block to be added to 
	 * this FlowAction object.
	 ******************************************/
	public void setIfThenBlock(IfThenBlockFA ifThenBlock){
		// A null argument installs a new empty if block instead of throwing.
		if (ifThenBlock == null) {
			this.ifThenBlock = new IfThenBlockFA();
		} else {
			this.ifThenBlock = ifThenBlock;
		}
		this.ifThenBlock.setParent(this);
	}


	/******************************************
	 * Returns a String representation of this 
	 * ConditionalFlowAction object.
	 * @return String representation of the 
	 * ConditionalFlowAction object.
	 ******************************************/
	public String toString(){
		StringBuffer buffer = new StringBuffer(200);
		 buffer.append(getIfThenBlock().toString());
		 
		 for(int i = 0; i < elseIfThenBlocks.size(); i++) {
			 IfThenBlockFA elseIf = (IfThenBlockFA)elseIfThenBlocks.get(i);
			 // Each else-if block text is prefixed with "else" and no space or newline.
			 buffer.append("else");
			 buffer.append(elseIf.toString());
		 }
		 
		int i;
		if (elseFlowActions.size() > 0) {
			 buffer.append("else \n");
			 for (i = 0; i < elseFlowActions.size(); i++) {
				FlowAction flowAction = 
					(FlowAction) elseFlowActions.get(i);
				buffer.append(flowAction.toString());
				buffer.append(";\n");
			}
		}
		 buffer.append("end if;");
		 return buffer.toString();
	}


}
