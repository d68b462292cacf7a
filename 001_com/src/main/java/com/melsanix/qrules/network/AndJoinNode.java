/*
 * Joins the tokens of several parent nodes: betaMemory keeps one token list per parent, and a
 * token arriving from one parent is merged with one token from every other parent's list in each
 * possible combination, and each fully merged result is propagated. clearState must run before
 * activate, since it builds the lists and the counters array. counters acts as an odometer over
 * the other parents' lists; advanceCounters moves it, nextCombination reads it, and
 * hasMoreCombinations marks when it has run out.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Join node that combines the tokens of all of its parents.
 */
public class AndJoinNode extends JoinNode {
    private List betaMemory;
    private boolean hasMoreCombinations;
    private int[] counters;
    /**
     * True once every parent list has held a token; updateReady rechecks only while it is false,
     * and retract and clear set it back to false.
     */
    private boolean ready;

    public AndJoinNode(RetePattern pattern) {
        super(pattern);
        ready = false;
        betaMemory = new ArrayList();
        depth = ReteNode.AND_JOIN_DEPTH;
    }

    private void updateReady() {
        if (ready) return;
        ready = true;
        for (int i = 0; i < betaMemory.size(); i++) {
            if (((List) betaMemory.get(i)).size() == 0) {
                ready = false;
                return;
            }
        }

    }

    /**
     * Propagates every mergeable combination of the current token with
     * the tokens stored for the other parents.
     */
    private void combineAndPropagate(ReteToken current)
            throws ReteException {
        if (parentIndex < 0)
            return;
        updateReady();
        if (!ready)
            return;
        for (int i = 0; i < counters.length; i++)
            counters[i] = 0;

        boolean firstTime = true;
        hasMoreCombinations = true;
        // Example: with three parents, a token from parent 1, and two tokens each in lists 0 and
        // 2, the counters for lists 0 and 2 go (0,0), (0,1), (1,0), (1,1), giving up to four
        // propagated merges.
        while (hasMoreCombinations) {
            ReteToken nexttok = nextCombination(current, firstTime);
            firstTime = false;
            // nextCombination returns null only after the counters run out, which ends the loop
            // without propagating anything.
            if (!hasMoreCombinations && nexttok == null)
                break;
            propagate(nexttok);
        }
    }

    public boolean activate(ReteToken t)
            throws ReteException {
        // add
        if (t.getTag() == ReteToken.ASSERT) {
            findParentIndex(t.getSender());
            if (parentIndex == -1)
                throw new ReteException("AndJoinNode.doBusiness: parentIndex out of bounds: " + parentIndex);
            for (int i = 0; i < getParentCount(); i++)
                counters[i] = 0;

            List tokenList = (List) betaMemory.get(parentIndex);
            // Stored before combining, yet combining skips this parent's own list, so the new
            // token is paired only with other parents' tokens.
            tokenList.add(t);
            combineAndPropagate(t);
            return false;
        }
        // retract
        if (t.getTag() == ReteToken.RETRACT) {
            findParentIndex(t.getSender());
            if (parentIndex == -1)
                throw new ReteException("AndJoinNode.doBusiness: parentIndex out of bounds: " + parentIndex);
            List tokenList = (List) betaMemory.get(parentIndex);
            boolean wasContained = false;
            // Runs from the end so removing a token does not shift the indexes still to visit.
            for (int i = tokenList.size() - 1; i >= 0; i--) {
                ReteToken oldToken = (ReteToken) tokenList.get(i);
                if (oldToken.contains(t)) {
                    tokenList.remove(i);
                    wasContained = true;
                }
            }

            if (wasContained) {
                // The retract is passed on only if some stored token contained it.
                propagate(t);
                ready = false;
            }
        } else if (t.getTag() == ReteToken.CLEAR) {
            // reset
            for (int i = 0; i < betaMemory.size(); i++)
                ((List) betaMemory.get(i)).clear();

            ready = false;
            propagate(t);
        }
        return false;
    }

    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof AndJoinNode))
            return false;
        else
            return pattern.equals(((AndJoinNode) other).getPattern());
    }

    /**
     * Returns the first combination, from the current counters onward, in which the current token
     * merges with the indexed token of every other parent; a failed merge abandons that
     * combination and advances the counters. Returns null once they run out.
     */
    private ReteToken nextCombination(ReteToken currToken, boolean initialFirstTime) {
        boolean firstTime = initialFirstTime;
        boolean nextLoop = true;
        ReteToken mergedToken = null;
        do {
            if (!nextLoop)
                break;
            nextLoop = false;
            if (!firstTime)
                advanceCounters();
            else
                firstTime = false;
            if (!hasMoreCombinations)
                return null;
            mergedToken = currToken;
            for (int i = 0; i < betaMemory.size(); i++) {
                if (i == parentIndex)
                    continue;
                try {
                    ReteToken oldToken = (ReteToken) ((List) betaMemory.get(i)).get(counters[i]);
                    if (!mergedToken.canMerge(oldToken)) {
                        nextLoop = true;
                        break;
                    }
                    mergedToken = mergedToken.merge(oldToken);
                } catch (IndexOutOfBoundsException ioe) {
                    System.err.println("AJN 86 " + ioe.getMessage());
                    ioe.printStackTrace();
                }
            }

        } while (true);
        return mergedToken;
    }

    /**
     * Increments the last counter other than parentIndex; a counter reaching its list's size
     * resets to zero and carries into the next lower one, skipping parentIndex. Carrying past
     * counter zero ends the combinations; with one parent that happens on the first call, so the
     * lone token propagates once.
     */
    private void advanceCounters() {
        int i = betaMemory.size() - 1;
        if (i == parentIndex)
            i--;
        do {
            if (i < 0)
                break;
            counters[i]++;
            if (counters[i] < ((ArrayList) betaMemory.get(i)).size())
                return;
            counters[i] = 0;
            i--;
            if (i == parentIndex)
                i--;
        } while (true);
        hasMoreCombinations = false;
    }

    public void clearState() {
        counters = new int[parents.size()];
        betaMemory.clear();
        ready = false;
        for (int i = 0; i < parents.size(); i++) {
            betaMemory.add(new ArrayList());
            counters[i] = 0;
        }

    }

    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("AndJoinNode [");
        sb.append(pattern.toString() + ";");
        sb.append("BetaMem : ");
        for (int i = 0; i < betaMemory.size(); i++)
            sb.append(String.valueOf(betaMemory.get(i)) + ",");

        sb.append("]");
        return sb.toString();
    }
}
