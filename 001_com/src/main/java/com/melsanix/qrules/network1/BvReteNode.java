/*
 * Contract for a node in the rete network: nodes are linked to parents and successors, prepared,
 * reached by visitors through accept, and then receive tokens that a sender node asserts and
 * retracts.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

public interface BvReteNode
{
    void accept(ReteNodeVisitor visitor);
    
    void addParent(BvReteNode parentNode);
    
    void addSuccessor(BvReteNode successor);
    
    /**
     * Asserts a rete token
     */
    void assertToken(BvReteNode sender, BvReteToken token) throws ReteException;
    
    void clearNode();
    
    int getNodeId();
    
    boolean isPrepared();
    
    boolean isSimilarTo(BvReteNode node);
    
    BvReteNode mergeSuccessor(BvReteNode bvReteNode);
    
    void prepareNode() throws ReteException;
    
    /**
     * Retracts the given previously asserted token from this node
     */
    void retractToken(BvReteNode sender, BvReteToken token) throws ReteException;
    
}
