/*
 * Matches each asserted fact against a list of kind names and keeps, per kind, a list of tokens
 * for the facts of that kind. Once every kind has at least one token, a new token is merged with
 * one token from each other kind in every combination, and each fully merged result is propagated.
 * kindIndexes works as an odometer over the other kinds' lists; advanceCounters moves it and
 * nextCombination reads it. currentIndex and hasMore are shared between these methods and hold
 * only for the call in progress.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind node that matches facts against several kinds and propagates
 * the merged combinations of the matching tokens.
 *
 */
class MultiKindNode extends KindNode {
    private List kinds;
    private List kindTokens;
    private int[] kindIndexes;
    private int currentIndex;
    /**
     * Becomes true once every kind list is non-empty and stays so until a retract or clear resets
     * it, so the emptiness scan in combineKinds is skipped meanwhile.
     */
    private boolean allFull = false;
    private boolean hasMore;

    /**
     * Constructor for MultiKindNode
     */
    public MultiKindNode(List kinds) {
        this.kinds = kinds;
        depth = ReteNode.MULTI_KIND_DEPTH;
        kindIndexes = new int[this.kinds.size()];
        this.kindTokens = new ArrayList(this.kinds.size() + 2);
        for (int i = 0; i < this.kinds.size(); i++) {
            kindTokens.add(new ArrayList());
            kindIndexes[i] = 0;
        }

    }

    /**
     * Method combineKinds.
     *
     * @param current The FactToken which determines the selection
     *      of tokens in other kindTokens.
     */
    private void combineKinds(ReteToken current) throws ReteException {

        if (currentIndex < 0)
            return;

        if (!allFull) {
            allFull = true;
            for (int i = 0; i < kindTokens.size(); i++) {
                if (((List) kindTokens.get(i)).size() == 0) {
                    allFull = false;
                    break;
                }
            }

        }

        if (!allFull)
            return;

        boolean firstTime = true;
        for (int i = 0; i < kindIndexes.length; i++)
            kindIndexes[i] = 0;

        hasMore = true;
        do {
            ReteToken nexttok = nextCombination(current, firstTime);
            firstTime = false;
            // hasMore turns false only in the call that runs out of combinations, and that call
            // returns null, so the loop stops without propagating it.
            if (!hasMore)
                break;
            propagate(nexttok);
        } while (true);
    }

    public boolean activate(ReteToken token)
            throws ReteException {

        // add
        if (token.getTag() == ReteToken.ASSERT) {
            FactToken tok = (FactToken) token;
            currentIndex = -1;
            // A fact can match several kinds; each match gets its own token tagged with that kind
            // and its own round of combining, with currentIndex set to that kind.
            for (int i = 0; i < kinds.size(); i++) {
                String kind = (String) kinds.get(i);
                if (!tok.getFact().doesFactMatchKind(kind))
                    continue;
                currentIndex = i;

                List tokenList = (List) kindTokens.get(currentIndex);
                ReteToken rt = new ReteToken(tok.getFact(), kind, token.getTag());
                // Removing an equal token first keeps at most one such token per list, so
                // reasserting the same fact does not store it twice.
                tokenList.remove(rt);
                tokenList.add(rt);
                combineKinds(rt);
            }

            // True if at least one kind matched.
            return currentIndex >= 0;
        }
        // retract
        if (token.getTag() == ReteToken.RETRACT) {
            FactToken tok = (FactToken) token;
            currentIndex = -1;
            for (int i = 0; i < kinds.size(); i++) {
                String kind = (String) kinds.get(i);
                if (!tok.getFact().doesFactMatchKind(kind))
                    continue;
                currentIndex = i;
                List tokenList = (List) kindTokens.get(currentIndex);
                ReteToken rt = new ReteToken(tok.getFact(), kind, token.getTag());
                tokenList.remove(rt);
                // Forces combineKinds to rescan for empty lists, since this removal may have
                // emptied one.
                allFull = false;
                propagate(rt);
            }

            return currentIndex >= 0;
        }
        // reset
        if (token.getTag() == ReteToken.CLEAR) {
            for (int i = 0; i < kindTokens.size(); i++)
                ((List) kindTokens.get(i)).clear();

            allFull = false;
            propagate(token);
            return false;
        }
        return false;
    }

    public boolean equals(Object node) {
        if (node == this)
            return true;
        if (!(node instanceof MultiKindNode))
            return false;
        // Equal when both nodes hold the same number of kinds and each kind here also appears in
        // the other list, in any order.
        List list = ((MultiKindNode) node).kinds;
        if (list.size() != this.kinds.size())
            return false;
        for (int i = 0; i < kinds.size(); i++)
            if (!list.contains(kinds.get(i)))
                return false;

        return true;
    }

    /**
     * Example: with kinds A, B and C, a new A token, one B token and two C tokens, the
     * combinations tried are (B0,C0) and then (B0,C1); one whose merge fails is skipped and the
     * next is tried.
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
            if (!hasMore)
                return null;
            mergedToken = currToken;
            for (int i = 0; i < kindTokens.size(); i++) {
                if (i == currentIndex)
                    continue;
                try {
                    ReteToken oldToken = (ReteToken) ((List) kindTokens.get(i)).get(kindIndexes[i]);
                    if (!mergedToken.canMerge(oldToken)) {
                        nextLoop = true;
                        break;
                    }
                    mergedToken = mergedToken.merge(oldToken);
                } catch (IndexOutOfBoundsException ioe) {
                    System.err.println("103 MKN " + ioe.getMessage());
                }
            }

        } while (true);
        return mergedToken;
    }

    /**
     * With a single kind, the only counter is skipped, so the first call ends the combinations and
     * the lone token is propagated once.
     */
    private void advanceCounters() {
        int i = kindTokens.size() - 1;
        if (i == currentIndex)
            i--;
        do {
            if (i < 0)
                break;
            kindIndexes[i]++;
            if (kindIndexes[i] < ((ArrayList) kindTokens.get(i)).size())
                return;
            kindIndexes[i] = 0;
            i--;
            if (i == currentIndex)
                i--;
        } while (true);
        hasMore = false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("MultiKindNode [");
        for (int i = 0; i < kinds.size(); i++)
            sb.append(String.valueOf(kinds.get(i)) + ",");

        sb.append("]");
        return sb.toString();
    }
}
