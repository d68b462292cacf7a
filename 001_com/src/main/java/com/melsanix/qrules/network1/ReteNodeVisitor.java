package com.melsanix.qrules.network1;

/**
 * Visitor for the nodes of the Rete network.
 */
public interface ReteNodeVisitor
{
    /**
     * Returns true if the walk goes on to the successors of each visited node.
     */
    public boolean isLeftFirst();

    /**
     * A node kind added here needs a matching method in ReteNodeVisitorBase and in every other
     * implementer.
     */
    public void visit(AlphaNode node);

    public void visit(BvRootNode node);

    public void visit(MutexNode node);

    public void visit(TerminalNode node);

    public void visit(OrJoinNode node);

    public void visit(SingleAssertNode node);

    public void visit(JavaKindNode node);

    public void visit(PredictableAndJoinNode node);

    public void visit(TwoAndJoinNode node);

    public void visit(XMLKindNode node);
}
