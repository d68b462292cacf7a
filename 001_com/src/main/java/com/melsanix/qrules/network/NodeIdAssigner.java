package com.melsanix.qrules.network;

/**
 * Assigns sequential indices to nodes that have none yet
 */
public class NodeIdAssigner extends NodeVisitor {
private int nextId = 0;

	/**
	 * Nodes that already hold an index keep it, so one assigner can revisit a network and number
	 * only the new nodes.
	 */
	public void visit(ReteNode node) {
		if (node.getIndex() == -1) {
			node.setIndex(nextId++);
		}
	}

}
