/*
 * Base node of the Rete network. It holds an ordered child list plus parent, index, depth, context
 * and counters. Children are added by attachChild, which skips equal nodes, by appendChild, which
 * allows duplicates, or by findOrAddChild, which reuses an equal child. Every change rebuilds the
 * successors array and shares it as childArray. propagate then sends a token to each cached child,
 * and accept walks the tree depth first, visiting a node before its children.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Base class of the nodes in a Rete network
 */
public abstract class ReteNode {

	// List consisting of children of this node
	protected List children = new ArrayList();

	/**
	 * Array read by propagate; null until the first child change or first propagate, after which
	 * refreshSuccessors keeps it equal to successors.
	 */
	ReteNode[] childArray = null;

	/**
	 * Raised by findOrAddChild each time an existing equal child is reused instead of the offered
	 * node.
	 */
	int referenceCount;

	private ReteNode parent;

	int depth;

	/**
	 * -1 marks a node without an id; NodeIdAssigner only assigns to such nodes.
	 */
	protected int index = -1;
	
	protected ReteContext context;

	// Children as an array, kept up to date as children are added and removed
	protected ReteNode[] successors = new ReteNode[0];

	void attachChild(ReteNode node) throws ReteException {
		// contains uses equals, so a subclass with its own equals (JoinNode compares patterns)
		// counts as a duplicate even when it is a different object.
		if (!children.contains(node)) {
			children.add(node);
			node.setParent(this);
			refreshSuccessors();
		}
	}

	void addSuccessor(ReteNode node) throws ReteException {
		attachChild(node);
	}

	private void refreshSuccessors() {
		// A new array on each change, so the array propagate walks reflects the current children.
		successors = (ReteNode[])children.toArray(new ReteNode[children.size()]);
		childArray = successors;
	}

	/**
	 * Unlike attachChild, does not check for an existing equal child.
	 */
	void appendChild(ReteNode node) throws ReteException {
		children.add(node);
		node.setParent(this);
		refreshSuccessors();
	}

	protected int counter;

	protected int activationCount;

	protected void resetCounters() {
		this.counter = 0;
		this.activationCount = 0;
	}


	public boolean activate(ReteToken t) throws ReteException {
		return false;
	}

	public boolean equals(Object node) {
		return (node == this);
	}

	protected int getActivationCount() {
		return this.activationCount;
	}

	protected int getCounter() {
		return counter;
	}

	public int getIndex() {
		return index;
	}

	public int getNodeId() {
		return index;
	}

	public int getChildCount() {
		return children.size();
	}
	
	public ReteContext getContext(){
		return this.context;
	}

	public Enumeration enumerateChildren(){
		return new ChildIterator();
	}

	public Enumeration getChildren(){
		return enumerateChildren();
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Example: if a child equal to node exists, that child is returned and its referenceCount goes
	 * from 0 to 1; node is not attached. Otherwise node is attached and returned.
	 */
	protected ReteNode findOrAddChild(ReteNode node) throws ReteException {
		for (int i = 0; i < this.children.size(); i++) {
			ReteNode current = (ReteNode)children.get(i);
			if (current.equals(node)) {
				current.referenceCount++;
				return current;
			}
		}
		attachChild(node);
		return node;
	}

	protected void propagate(ReteToken token) throws ReteException {
		// cache the children on first use
		if (childArray == null) {
			// Built from the list only if no child change has set it yet; with no children it is
			// empty and nothing is activated.
			childArray = new ReteNode[children.size()];
			for (int i = 0; i < children.size(); i++) {
				childArray[i] = (ReteNode)children.get(i);
			}
		}

		for (int i = 0; i < childArray.length; i++) {
			// make the sender the current node
			token.setSender(this);
			childArray[i].activate(token);
		}
	}

	/**
	 * A node listed under several parents is visited once per listing.
	 */
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
		for (int i = 0; i < children.size(); i++) {
			((ReteNode)children.get(i)).accept(visitor);
		}
	}

	/**
	 * List.remove(Object) removes only the first equal entry.
	 */
	void removeChild(ReteNode node) {
		children.remove(node);
		refreshSuccessors();
	}
	
	void setIndex(int index){
		this.index = index;
	}

	protected void setParent(ReteNode p) {
		this.parent = p;
	}
	public void setContext(ReteContext context){
		this.context = context;
	}

	// inner class for iterator
	private class ChildIterator implements Enumeration {

		private int index;

		ChildIterator(){
		}

		/**
		 * Reads the live children list, so changes made during enumeration are seen.
		 */
		public boolean hasMoreElements(){
			return index < children.size();
		}

		public Object nextElement(){
			// Past the end it throws a plain RuntimeException.
			if(!hasMoreElements())
				throw new RuntimeException("No more elements!");

			return children.get(index++);
		}
	}

	private String simpleName(String sName) {
		return sName.substring(sName.lastIndexOf(".") + 1);
	}

	// Different Flag values
	public static int FLAG_0 = 0;

	public static int FLAG_1 = 1;

	public static int FLAG_2 = 2;

	public static int FLAG_4 = 4;

	public static int FLAG_8 = 8;

	public static int FLAG_16 = 16;

	public static int FLAG_32 = 32;

	public static int FLAG_64 = 64;

	// Depth of each kind of node
	public static final int ROOT_DEPTH = 0, KIND_TYPE = 1, MULTI_KIND_DEPTH = 2, BETA_DEPTH = 8,
		AND_JOIN_DEPTH = 8, OR_JOIN_DEPTH = 8, PAIR_JOIN_DEPTH = 8, TERMINAL_DEPTH = 16, MUTEX_DEPTH = 32;

}
