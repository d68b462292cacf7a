package com.melsanix.qrules.network1;

/**
 * Routes every typed visit to visit(BvReteNode), so a subclass may override one hook for all
 * node kinds. A hook that dispatches back to a typed visit for the node it is handling does not
 * reach the hook a second time.
 */
public abstract class ReteNodeVisitorBase implements ReteNodeVisitor
{
    /**
     * Fixed at construction; isLeftFirst returns it as is.
     */
    private boolean leftFirst;
    /**
     * The node whose hook is running now; null outside any hook. Because this field is shared, one
     * instance must not visit from several threads at once.
     */
    private BvReteNode current;

    protected ReteNodeVisitorBase(boolean leftFirst)
    {
        this.leftFirst = leftFirst;
    }

    public boolean isLeftFirst()
    {
        return leftFirst;
    }

    /**
     * Does nothing by default, so a subclass overrides only what it needs.
     */
    protected void visit(BvReteNode node)
    {
    }

    private void visitNode(BvReteNode node)
    {
        // Blocks only re-entry for the same node; visiting a different node from a hook still
        // reaches the hook for that node.
        if (current == node)
        {
            return;
        }
        BvReteNode previous = current;
        current = node;
        try
        {
            visit(node);
        }
        finally
        {
            // Restored in finally, so nested visits and exceptions leave the guard as it was.
            current = previous;
        }
    }

    public void visit(AlphaNode node)
    {
        visitNode(node);
    }

    public void visit(BvRootNode node)
    {
        visitNode(node);
    }

    public void visit(MutexNode node)
    {
        visitNode(node);
    }

    public void visit(TerminalNode node)
    {
        visitNode(node);
    }

    public void visit(OrJoinNode node)
    {
        visitNode(node);
    }

    public void visit(SingleAssertNode node)
    {
        visitNode(node);
    }

    public void visit(JavaKindNode node)
    {
        visitNode(node);
    }

    public void visit(PredictableAndJoinNode node)
    {
        visitNode(node);
    }

    public void visit(TwoAndJoinNode node)
    {
        visitNode(node);
    }

    public void visit(XMLKindNode node)
    {
        visitNode(node);
    }
}
