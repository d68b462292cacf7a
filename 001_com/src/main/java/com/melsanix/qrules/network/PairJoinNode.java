package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Join node with two parents that passes on a token only when it
 * merges with none of the tokens stored for the other parent.
 *
 */
public class PairJoinNode extends JoinNode {
    private List leftTokens;
    private List rightTokens;

    /**
     * Constructor for PairJoinNode.
     * @param pattern
     */
    public PairJoinNode(RetePattern pattern) {
        super(pattern);
        leftTokens = new ArrayList();
        rightTokens = new ArrayList();
        depth = ReteNode.PAIR_JOIN_DEPTH;
    }

    /**
     * Method checkAgainst.
     * @param current
     */
    private void checkAgainst(ReteToken current, List otherList)
        throws ReteException {
        for (int i = 0; i < otherList.size(); i++) {
            ReteToken oldToken = (ReteToken) otherList.get(i);
            if (current.canMerge(oldToken)) {
                return;
            }
        }
        propagate(current);
    }

    public boolean activate(ReteToken t) throws ReteException {
        List tokenList, otherList;
        // add
        if (t.getTag() == ReteToken.ASSERT) {
            findParentIndex(t.getSender());
            tokenList = leftTokens;
            otherList = rightTokens;
            // Parent 0 owns the left list and any other index, including -1, also maps to left
            // except for 1, which maps to right.
            if (parentIndex == 1) {
                tokenList = rightTokens;
                otherList = leftTokens;
            }

            tokenList.add(t);
            checkAgainst(t, otherList);
        } else if (t.getTag() == ReteToken.RETRACT) {
            // retract
            findParentIndex(t.getSender());
            tokenList = leftTokens;
            otherList = rightTokens;
            if (parentIndex == 1) {
                tokenList = rightTokens;
                otherList = leftTokens;
            }

            // Removes every stored token that contains the retracted one before the check below.
            for (int i = tokenList.size() - 1; i >= 0; i--) {
                ReteToken oldToken = (ReteToken) tokenList.get(i);
                if (oldToken.contains(t))
                    tokenList.remove(i);
            }

            // note current is retract token and needs to be passed on
            // even if there were no matches to this token
            checkAgainst(t, otherList);
        } else if (t.getTag() == ReteToken.CLEAR) {
            // reset
            leftTokens.clear();
            rightTokens.clear();
            propagate(t);
        }
        return false;
    }

    public boolean equals(Object other) {
        return other == this;
    }

    public void clearState() {
        leftTokens.clear();
        rightTokens.clear();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        String temp = getClass().getName();
        int index = temp.lastIndexOf(".");
        if (index != -1)
            temp = temp.substring(index + 1) + getNodeId();
        sb.append(temp);
        return sb.toString();
    }
}
