/*
 * Joins tokens from two parents by keeping each side's asserted tokens and merging each new token
 * with every mergeable token already stored on the other side. findParentIndex sets parentIndex
 * from the sender; index 1 selects the right side and any other value the left. Retracts remove
 * tokens from the sender's side, a clear token empties both sides, and activate returns false in
 * every case.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

public class BetaNode extends JoinNode {
    private List leftTokens;
    private List rightTokens;
    
    public BetaNode(RetePattern pattern) {
    	super(pattern);
        leftTokens = new ArrayList();
        rightTokens = new ArrayList();
        depth = ReteNode.BETA_DEPTH;
    }
    
    
    /**
     * Each mergeable pair yields a new token that is propagated at once. The current token is
     * already stored, so a later arrival on the other side joins with it too.
     */
    private void joinWith(ReteToken current, List otherList) throws ReteException {
        if (otherList.size() == 0) {
            return;
        }
        
        for (int i = 0; i<otherList.size(); i++) {
            ReteToken oldToken = (ReteToken)otherList.get(i);
            if (current.canMerge(oldToken)) {
                ReteToken mergedToken = current.merge(oldToken);
                propagate(mergedToken);
            }
        }
    }
    
    public boolean activate(ReteToken t) throws ReteException {
        // tags: 1 = assert, 2 = retract, 4 = halt
        if (t.getTag() == ReteToken.ASSERT) {
            findParentIndex(t.getSender());

            List tokenList = leftTokens;
            List otherList = rightTokens;
            if (parentIndex == 1) {
                tokenList = rightTokens;
                otherList = leftTokens;
            }
    
            tokenList.add(t);
            joinWith(t, otherList);
        }
        else if (t.getTag() == ReteToken.RETRACT) {
            findParentIndex(t.getSender());

            List tokenList = leftTokens;
            if (parentIndex == 1) {
                tokenList = rightTokens;
            }
            
            boolean wasContained = false;
            // Removes every stored token containing t, walking backwards so removal skips nothing,
            // and passes t on only if something was removed.
            for (int i = tokenList.size() - 1; i >= 0; i--) {
                ReteToken oldToken = (ReteToken)tokenList.get(i); 
                if (oldToken.contains(t)) {
                    tokenList.remove(i);
                    wasContained = true;
                }
            }
            
            if (wasContained) {
                propagate(t);
            }
            
            return false;
        }
        else if (t.getTag() == ReteToken.CLEAR) {
            leftTokens.clear();
            rightTokens.clear();
            propagate(t);
        }
        
        return false;
    }

    /**
     * Only the same instance counts as equal.
     */
    public boolean equals(Object n) {
        return this == n;
    }
    
    public void clearState() {
        this.leftTokens.clear(); 
        this.rightTokens.clear();
    }
    
    public String toString() {
    	return (new StringBuffer("TAJN").append(getIndex())).toString();
    }
}
