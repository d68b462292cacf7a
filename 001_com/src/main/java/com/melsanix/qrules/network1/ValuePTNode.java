/*
 * Parse-tree node holding one Value that is set and read through accessors and dispatched to the
 * visitor's overload for this class; reset leaves the value in place.
 */
package com.melsanix.qrules.network1;

public class ValuePTNode extends PTNode {
	
	private Value value = null;

	public ValuePTNode() {
		super(0);
		this.value = null;
	}


	public Value getValue() {
		return value;
	}

	public void reset() {
		
	}
	
	public void setValue(Value value) {
		this.value = value;
	}

	public String toString() {
		String retVal = "ValuePTNode[null]";
		if (value != null) {
			retVal = value.toString();
		}
		return retVal;
	}
	
	public void visitPTNode(ReteNodeVisitor2 visitor) {
		visitor.visit(this);
	}
}
