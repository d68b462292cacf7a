/*
 * On each visit, resets counters of AlphaNode and TerminalNode instances and calls reset on
 * MutexNode instances. Other node kinds are left untouched; print mode only derives the simple
 * class name.
 */
package com.melsanix.qrules.network;

/**
 * Resets the counters and state of the visited nodes
 */
public class ResetVisitor extends NodeVisitor {
	
	public ResetVisitor(boolean print) {
		this.printing = print;
	}
	
	boolean printing = false;

	public void visit(ReteNode node) {
		if (node instanceof AlphaNode) {
			AlphaNode aNode = (AlphaNode)node;
			aNode.resetCounters();
		} else if (node instanceof MutexNode) {
			MutexNode mNode = (MutexNode)node;
			mNode.reset();
		} else if (node instanceof TerminalNode) {
			TerminalNode tNode = (TerminalNode)node;
			tNode.resetCounters();
		}

		if (printing) {
			String sName = node.getClass().getName();
			sName = sName.substring(sName.lastIndexOf(".") + 1);
		}
	}
}
