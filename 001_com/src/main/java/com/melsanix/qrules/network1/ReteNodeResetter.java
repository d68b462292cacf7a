package com.melsanix.qrules.network1;

/**
 * Rete node resetter.
 * Goes through all rete nodes, and resets them.
 */
public class ReteNodeResetter extends ReteNodeVisitorBase
{
	/** Construct a rete network resetter. */
	public ReteNodeResetter()
	{
		// Passes true to the base visitor; each visited rete node then has its state cleared by
		// clearNode.
		super(true);
	}
	
	protected void visit(BvReteNode reteNode)
	{
		reteNode.clearNode();
	}
}
