package com.melsanix.qrules.network;

/**
 * Rebuilds the condition events of alpha nodes.
 */
public class ResetVisitor2 extends NodeVisitor {
    /**
     * Only AlphaNodes are touched; every other node is passed over.
     */
    public void visit(ReteNode node) {
        if (node instanceof AlphaNode) {
            AlphaNode alpha = (AlphaNode) node;
            alpha.buildConditionEvents();
        }
    }
}
