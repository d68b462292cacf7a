/*
 * Parse-tree node for a binary operator: it holds the operator code, left and right children and a
 * value holder, and clears the holder throughout its subtree on reset.
 */
package com.melsanix.qrules.network1;

public class OperatorPTNode extends PTNode
{
	public int operator;
	/**
	 * Holder for this node's value; reset sets its data back to null and then resets both
	 * children.
	 */
	public MutableValue2 valueHolder = new MutableValue2(null, -1);

	public Operator operatorSpec;
	public PTNode leftChild;
	public PTNode rightChild = null;
	public boolean logical;

	public OperatorPTNode()
	{
		super(4);
		
		leftChild = null;
		operator = 4;
	}
	
	public PTNode getLeftChild() {
		return leftChild;
	}

	public MutableValue2 getValueHolder() {
		return valueHolder;
	}

	public int getOperator() {
		return operator;
	}

	public PTNode getRightChild() {
		return rightChild;
	}

	public void reset()
	{
		valueHolder.setData(null);
		if (leftChild != null)
			leftChild.reset();
		if (rightChild != null)
			rightChild.reset();
	}
	

	public void setLeftChild(PTNode child)
	{
		this.leftChild = child;
	}

	public void setOperator(int op)
	{
		this.operator = op;
		// operator codes 21, 20 and 22 are the logical operators
		logical = (op == 21 || op == 20 || op == 22);
		// Changing the operator clears operatorSpec and recomputes the logical flag.
		operatorSpec = null;
	}

	public void setRightChild(PTNode child)
	{
		rightChild = child;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(leftChild);
		sb.append(") ");
		sb.append(Operator.getOperatorName(operator));
		sb.append(" (");
		sb.append(rightChild);
		sb.append(")");
		return sb.toString();
	}
	
	public void visitPTNode(ReteNodeVisitor2 visitor)
	{
		visitor.visit(this);
		// Children are visited, left before right, only when isVisitComplete returns true after
		// this node's own visit.
		if (visitor.isVisitComplete())
		{
			if(leftChild != null)
				leftChild.visitPTNode(visitor);
			if(rightChild != null)
				rightChild.visitPTNode(visitor);
		}
	}
}
