/*
 * Joins the OR branches of a rule's conditions by keeping, for each parent branch, the tokens that
 * branch has asserted. An assert or retract is passed on only when no stored token from any branch
 * can merge with it. That way a match reached through more than one branch is forwarded once.
 * clearState must run after the parents are set and before any activation, because tokens are
 * filed by the sender's parent index.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

/**
 * OrJoinNode is a JoinNode that joins the OR branches of the LHS of a rule.
 */

public class OrJoinNode extends JoinNode {

    /**
     * One List of ReteTokens per parent, in the same order as parents, indexed by parentIndex.
     */
    private List tokenLists = new ArrayList();

    public OrJoinNode(RetePattern pattern) {
        super(pattern);
        depth = ReteNode.OR_JOIN_DEPTH;
    }

    /**
     * All activate methods are responsible to forward token.
     */
    public boolean activate(ReteToken token) throws ReteException {

        if (token.getTag() == ReteToken.ASSERT) {
            List tokenList;
            // Sets the inherited parentIndex to the sender's position among the parents, or -1
            // when the sender is not a parent.
            findParentIndex(token.getSender());
            if (parentIndex == -1) {
                throw new ReteException(
                        "OrJoinNode.doBusiness: parentIndex out of bounds -1");
            }

            // propagate if no merging token.
            if (noMergeableToken(token)) {
                propagate(token);
            }
            tokenList = (List) tokenLists.get(parentIndex);
            tokenList.add(token);
        }
        // normally, we will have just one unique parent token for this exit.
        else if (token.getTag() == ReteToken.RETRACT) {

            findParentIndex(token.getSender());
            if (parentIndex == -1) {
                throw new ReteException(
                        "OrJoinNode.doBusiness: parentIndex out of bounds: -1");
            }
            List tokenList = (List) tokenLists.get(parentIndex);

            // Walks backwards so that removing an entry does not skip the one after it.
            for (int i = tokenList.size() - 1; i >= 0; i--) {
                ReteToken oldToken = (ReteToken) tokenList.get(i);
                if (oldToken.contains(token)) {
                    tokenList.remove(i);
                }
            }

            // propagate if no merging token.
            if (noMergeableToken(token)) {
                propagate(token);
            }

        } else if (token.getTag() == ReteToken.CLEAR) {
            for (int i = 0; i < tokenLists.size(); i++) {
                ((List) tokenLists.get(i)).clear();
            }

            propagate(token);
        }

        // Always false, whichever tag arrives.
        return false;

    }

    public boolean equals(Object node) {
        if (node == this) {
            return true;
        }

        if (!(node instanceof OrJoinNode)) {
            return false;
        }

        return pattern.equals(((OrJoinNode) node).getPattern());
    }

    public void clearState() {

        // one token list per parent.
        for (int i = 0; i < parents.size(); i++) {
            tokenLists.add(new ArrayList());
        }
    }

    private boolean noMergeableToken(ReteToken current) {

        for (int i = 0; i < tokenLists.size(); i++) {
            List tokenList = (List) tokenLists.get(i);
            for (int j = 0; j < tokenList.size(); j++) {
                ReteToken oldToken = (ReteToken) tokenList.get(j);
                if (oldToken.canMerge(current)) {
                    return false;
                }
            }
        }
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(100);

        sb.append("OrJoinNode [");
        sb.append(pattern.toString() + ";");
        sb.append("Passed Tokens : ");
        for (int i = 0; i < tokenLists.size(); i++) {
            sb.append(String.valueOf(tokenLists.get(i)) + ",");
        }

        sb.append("]");

        return sb.toString();
    }
}
