package com.melsanix.qrules.network1;

/**
 * A parse tree node that holds several value nodes
 *
 */
public class MultiValuePTNode extends PTNode
{
	public Value[] values;
	public PTNode[] valueNodes;
	
	/* allValues == true indicates that all the sub nodes
	 * are simple value PTNodes, so the values array
	 * holds the values of the MultiValuePTNode.
	 * */
	public boolean allValues;
	/**
	 * Instantiate with value.
	 */
	public MultiValuePTNode(PTNode[] valuePTNodes)
	{
		// Node type 5 is the code getNodeValue uses to cast a node to MultiValuePTNode.
		super(5);
		if(valuePTNodes == null) 
			throw new IllegalArgumentException("valuePTNodes cannot be null");
		this.valueNodes = valuePTNodes;
		
		// Entries stay null from the first non-value sub node on, since the loop stops there and
		// allValues is then false.
		this.values = new Value[valuePTNodes.length];
		allValues = true;
		for(int i = 0; i < valuePTNodes.length; i++)
		{
			PTNode ptNode = valuePTNodes[i];
			// Type 0 nodes are ValuePTNodes; a null element here throws NullPointerException.
			if(ptNode.getNodeType() != PTNode.NODE_VALUE)
			{
				allValues = false;
				break;
			}
			else{
				ValuePTNode vNode = (ValuePTNode)ptNode;
				values[i] = vNode.getValue();
			}
		}
	}

	/**
	 * Reset value.
	 */
	public void reset()
	{
		// Null sub nodes are skipped, so a partly filled array can still be reset.
		if(valueNodes != null)
		{
			for(int i = 0; i < valueNodes.length; i++)
			{
				if(valueNodes[i] != null)
					valueNodes[i].reset(); 
			}
		}
	}

	/*
	 * For debugging purpose
	 */
	public String toString() 
	{
		if(valueNodes == null)
			return "MultiValuePTNode";
		else
		{
			StringBuffer strBuff = new StringBuffer(200);
			for(int i = 0; i < valueNodes.length; i++)
			{
				if(i != 0) strBuff.append(", ");
				if(valueNodes[i] != null)
					strBuff.append(valueNodes[i].toString());
				else
					strBuff.append("null");
			}
			return strBuff.toString();
		}
	}
	
	/**
	 * Accept a rete node visitor.
	 */
	public void visitPTNode(ReteNodeVisitor2 visitor)
	{
		// Sub nodes are walked only once the visitor reports the visit complete, and unlike reset
		// a null sub node here throws.
		visitor.visit(this);
		
		// Traverse only if not forbidded to do so.
		if (visitor.isVisitComplete() && valueNodes != null)
		{
			for(int i = 0; i < valueNodes.length; i++)
			{
				valueNodes[i].visitPTNode(visitor);
			}
		}
	}
}
