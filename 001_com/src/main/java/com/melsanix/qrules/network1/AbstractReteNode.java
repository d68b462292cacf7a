/*
 * Base class for network nodes. While the network is built, it collects parent and successor links
 * in lists, then turns them into arrays on the first resolve and uses those arrays to pass tokens
 * and visitors onward. addSuccessor and mergeSuccessor also register this node as the child's
 * parent. prepareNode resolves both arrays and then prepares any parent that is not yet prepared,
 * walking upward. Once resolved, the lists are set to null, so every linking call must come before
 * resolution, and the successor fan-out methods need resolveSuccessors to have run first.
 */
package com.melsanix.qrules.network1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network.ReteException;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractReteNode implements BvReteNode
{
	private final static Logger logger = LogManager.getLogger("com.melsanix.qrules.network1");

	/**
	 * Passed to toArray so an empty list comes back as this shared zero-length array and a
	 * non-empty one as a new array of the right type.
	 */
	private static final BvReteNode [] emptyNodes = new BvReteNode [0];

	/**
	 * Build-time successor list; it becomes null once resolveSuccessors has copied it into
	 * successorNodes.
	 */
	private List successors;
	protected List parents;
	/**
	 * Null until resolveSuccessors runs; the assert, retract and visitor fan-out methods read it
	 * directly.
	 */
	protected BvReteNode [] successorNodes;
	protected BvReteNode [] parentNodes;
	/**
	 * Stays -1 until setNodeId assigns a number.
	 */
	protected int nodeId;
	private boolean prepared = false;

	public AbstractReteNode()
	{
		this.successors = new ArrayList(5);
		this.parents = new ArrayList(5);
		this.nodeId = -1;
	}

	public abstract void accept(ReteNodeVisitor rnv);

	public void addParent(BvReteNode parentNode)
	{
		for (int i = 0; i < parents.size(); i++)
		{
			BvReteNode otherNode = (BvReteNode) parents.get(i);
			// Parents are compared by identity, so an equal but distinct node is still accepted.
			if (otherNode == parentNode)
				throw new IllegalArgumentException("Cannot add the same parent twice");
		}
		parents.add(parentNode);
	}

	public void addSuccessor(BvReteNode node)
	{
		this.successors.add(node);
        // The link is two-way: the child records this node as a parent, and it throws if that
        // parent is already present.
        node.addParent(this);
	}

	public abstract void assertToken(BvReteNode parentNode, BvReteToken token) throws ReteException;

	// this is final - should not be overridden
	protected final void assertTokenToSuccessors(BvReteToken token) throws ReteException
	{
		for (int i = 0; i < this.successorNodes.length; i++)
		{
			this.successorNodes[i].assertToken(this, token);
		}
	}

	public void clearNode()
	{
	}

	public int getNodeId()
	{
		return this.nodeId;
	}

	final protected int indexOfParent(BvReteNode parentNode)
	{
		// Needs the resolved array, so callers must have triggered resolveParents first; it
		// returns -1 for a node that is not a parent.
		for (int i = 0; i < parentNodes.length; i++)
		{
			if (parentNodes[i] == parentNode)
				return (i);
		}
		return (-1);
	}

	public BvReteNode[] getParentNodes()
	{
		resolveParents();
		return (parentNodes);
	}

	public BvReteNode[] getSuccessorNodes()
	{
		resolveSuccessors();
		return (successorNodes);
	}

	public boolean isPrepared()
	{
		return prepared;
	}

	public boolean isSimilarTo(BvReteNode node)
	{
		return false;
	}

	protected void resolveParents()
	{
		if (this.parentNodes == null)
		{
			this.parentNodes = (BvReteNode[] )this.parents.toArray(emptyNodes);
			// we don't need the encoded parents after resolving parents
			this.parents = null;
		}
	}

	protected void resolveSuccessors()
	{
		if (this.successorNodes == null)
		{
			this.successorNodes = (BvReteNode[] )this.successors.toArray(emptyNodes);
			// we don't need the encoded successors after resolving successors
			this.successors = null;
		}
	}

	/**
	 * Shares an existing successor when the given node reports itself similar to it and returns
	 * that node; otherwise it links the new node both ways and returns it. Since isSimilarTo here
	 * always returns false, sharing depends on subclasses that override it.
	 */
	public BvReteNode mergeSuccessor(BvReteNode node)
	{
		BvReteNode retVal = null;

		for (int i = 0; i < this.successors.size(); i++)
		{
			BvReteNode succNode = (BvReteNode )this.successors.get(i);
			if (node.isSimilarTo(succNode))
			{
				retVal = succNode;
				break;
			}
		}
		if (retVal == null)
		{
			this.successors.add(node);
			node.addParent(this);
			retVal = node;
		}
		return (retVal);
	}

	public void prepareNode() throws ReteException
	{
		if (this.prepared)
		{
			logger.warn("calling prepareNode on a node more than once!");
			throw new IllegalStateException("node is already prepared");
		}
		// The flag is set before walking up, so if a parent chain leads back to this node, the
		// isPrepared check stops it from being prepared again.
		this.prepared = true;

		resolveParents();

		resolveSuccessors();

		prepareParents();
	}

	protected void prepareParents() throws ReteException
	{
		resolveParents();

		for (int i = 0; i < this.parentNodes.length; i++)
		{
			if (!this.parentNodes[i].isPrepared())
			{
				this.parentNodes[i].prepareNode();
			}
		}
	}

	protected void printParentNodes()
	{
		resolveParents();
		System.out.println("Parent Nodes of " + this);
		for (int i = 0; i < parentNodes.length; i++)
		{
			System.out.println("  parentNode[" + i + "]: " + parentNodes[i]);
		}
	}

	public abstract void retractToken(BvReteNode parentNode, BvReteToken token) throws ReteException;

	// this is final - should not be overridden
	protected final void retractTokenFromSuccessors(BvReteToken token) throws ReteException
	{
		// Reaches the same successors as assertion and in the same order, so a retraction follows
		// the path its assertion took.
		for (int i = 0; i < this.successorNodes.length; i++)
		{
			this.successorNodes[i].retractToken(this, token);
		}
	}

/* package */
	void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}

	protected void acceptOnSuccessors(ReteNodeVisitor rnv)
	{
		for (int i = 0; i < this.successorNodes.length; i++)
		{
			this.successorNodes[i].accept(rnv);
		}
	}
}
