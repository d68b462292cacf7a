package com.melsanix.qrules.network;

/**
 * Visitor applied to the nodes of a Rete network
 */
public abstract class NodeVisitor {

	/**
	 * Called once per node by ReteNode.accept, parent before children, in depth-first order.
	 */
	public abstract void visit(ReteNode node);
}
