/*
 * Merges two parent streams into one, passing a token on only when no consistent token from the
 * other parent is already stored. Each parent's tokens go in a separate list: assertion adds to
 * the sender's list and checks the other, and retraction removes from the sender's list.
 * prepareNode creates both lists and requires exactly two parents, so it must run before any
 * assert, retract or clear.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

public class OrJoinNode extends AbstractReteNode implements ReteNodeMarker {

    private ReteTokenList firstParentTokens;
    private ReteTokenList secondParentTokens;


    public void accept(ReteNodeVisitor visitor) {
        visitor.visit(this);
        if (visitor.isLeftFirst()) {
            acceptOnSuccessors(visitor);
        }
    }


    /**
     * The incoming token is stored before the check, so a later token from the other parent finds
     * it and is held back. Any sender other than parentNodes[0] is treated as the second parent.
     */
    public void assertToken(BvReteNode sender, BvReteToken token) throws ReteException {

        ReteTokenList otherList = null;
        if (sender == parentNodes[0]) {
            firstParentTokens.addToken(token);
            otherList = secondParentTokens;
        } else {
            secondParentTokens.addToken(token);
            otherList = firstParentTokens;
        }

        // a token already matched through the other parent is not passed on again
        int count = otherList.count;
        for (int i = 0; i < count; i++) {
            BvReteToken otherToken = otherList.tokens[i];

            if (TokenConsistency.isConsistent(token, otherToken)) {
                return;
            }
        }
        assertTokenToSuccessors(token);

    }


    public void clearNode() {
        super.clearNode();
        firstParentTokens.clear();
        secondParentTokens.clear();
    }

    public void prepareNode() throws ReteException {
        super.prepareNode();
        if (parentNodes.length != 2) {
            throw new ReteException("BvTwoOrJoinNode can have only two parents: " + parentNodes.length);
        }
        firstParentTokens = new ReteTokenList(false, 25);
        secondParentTokens = new ReteTokenList(false, 25);
    }

    public void retractToken(BvReteNode sender, BvReteToken token) throws ReteException {
        ReteTokenList tokenList = null;
        if (sender == parentNodes[0]) {
            tokenList = firstParentTokens;
        } else {
            tokenList = secondParentTokens;
        }
        // Retraction is forwarded only if the sender's list held a matching token; otherwise
        // nothing goes downstream.
        boolean wasContained = tokenList.removeMatchingSubTokens(token);
        if (wasContained) {
            retractTokenFromSuccessors(token);
        }

    }
}
