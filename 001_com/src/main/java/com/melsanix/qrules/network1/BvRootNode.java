/*
 * Entry node of the rete network. Tokens asserted or retracted here are passed to all successors,
 * and fact-level asserts and retracts are wrapped in before and after notifications on the
 * session. Successors that are kinded nodes are also indexed by their kind, so getKindNode can
 * find them directly. The root rejects any parent.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

import java.util.HashMap;
import java.util.Map;

public class BvRootNode extends AbstractReteNode
{
    private Map kindNodes;
    private ReteContext session;

    public BvRootNode(ReteContext session)
    {
        if (session == null)
            throw new IllegalArgumentException(
                    "context must not be null");
        
        this.session = session;
        
        this.kindNodes = new HashMap();
    }

    /**
     * Visits itself first, then walks successors only when the visitor is left-first.
     */
    public void accept(ReteNodeVisitor visitor)
    {
        visitor.visit(this);

        if (visitor.isLeftFirst())
            acceptOnSuccessors(visitor);
    }

    public void addParent(BvReteNode parentNode)
    {
        throw new UnsupportedOperationException(
                "root node cannot have a parent node");
    }

    public void addSuccessor(BvReteNode node)
    {
        super.addSuccessor(node);
       
        // A later kinded node with the same kind replaces the earlier entry in the map.
        if (node instanceof KindedReteNode)
        {
            String kind = ((KindedReteNode) node)
                    .getKind();
            kindNodes.put(kind, node);
        }
    }

    public void assertToken(BvReteNode sender, BvReteToken token)
            throws ReteException
    {
        final boolean isFact = token instanceof BvReteFact;
        if (isFact)
        {
            session.fireFactAsserting((BvReteFact)token);
            // The try/finally makes sure the asserted notification is sent even if a successor
            // throws.
            try
            {
                assertTokenToSuccessors(token);
            }
            finally
            {
                session.fireFactAsserted((BvReteFact)token);
            }
        }
        else
        {
            assertTokenToSuccessors(token);
        }
    }

    public KindedReteNode getKindNode(String kindName)
    {
        return (KindedReteNode) kindNodes.get(kindName);
    }
    
    public BvReteNode mergeSuccessor(BvReteNode node)
    {
        // The node returned by the superclass merge is the one indexed, so the map points at the
        // returned node rather than at the argument.
        final BvReteNode retVal = super.mergeSuccessor(node);
        
        if (retVal instanceof KindedReteNode)
        {
            final String kind = ((KindedReteNode) retVal).getKind();
            kindNodes.put(kind, retVal);
        }
        
        return retVal;        
    }

    public void prepareNode() throws ReteException
    {
        super.prepareNode();
    }

    public void retractToken(BvReteNode sender, BvReteToken token)
            throws ReteException
    {
        // Any token holding exactly one fact is treated as a fact here, not only a BvReteFact, and
        // its first fact is the one reported to the session.
        final boolean isFact = (token instanceof BvReteFact) || (token
                .getFactCount() == 1);
        if (isFact)
        {
            session.fireFactRetracting(token.getFact(0));
            try
            {
                retractTokenFromSuccessors(token);
            }
            finally
            {
                session.fireFactRetracted(token.getFact(0));
            }
        }
        else
        {
            retractTokenFromSuccessors(token);
        }
    }
    
    public String toString()
    {
        return new StringBuffer().append("BvRootNode").append(getNodeId()).toString();
    }
}
