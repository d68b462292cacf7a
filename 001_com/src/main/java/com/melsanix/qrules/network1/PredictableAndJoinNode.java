/*
 * Joins the token streams of two parents into combined tokens whose shared fact kinds hold the
 * very same facts. Each parent's tokens are stored in a separate list; an arriving token is stored
 * and then merged with every stored token of the other parent, and each successful merge goes to
 * the successors with the first parent's facts first. buildKinds, run from prepareNode, fixes the
 * combined kind order and the index pairs of shared kinds that mergeTokens uses, so prepareNode
 * must run before any token arrives.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

import java.util.ArrayList;
import java.util.List;

public class PredictableAndJoinNode extends AbstractKindComboNode implements ReteNodeMarker {

    private ReteTokenList firstParentTokens;
    private ReteTokenList secondParentTokens;
    private int[] firstCommonIndexes;
    private int[] secondCommonIndexes;
    private int commonFactCount;

    public void accept(ReteNodeVisitor visitor) {
        visitor.visit(this);
        if (visitor.isLeftFirst()) {
            acceptOnSuccessors(visitor);
        }
    }

    /**
     * A token is paired only with the other parent's list, so it never merges with itself. The
     * merge arguments are swapped for second-parent tokens, so the result's layout always matches
     * the types array.
     */
    public void assertToken(BvReteNode sender, BvReteToken token) throws ReteException {

        ReteTokenList otherList = null;
        boolean fromFirstParent = false;
        if (sender == parentNodes[0]) {
            firstParentTokens.addToken(token);
            otherList = secondParentTokens;
            fromFirstParent = true;
        } else {
            secondParentTokens.addToken(token);
            otherList = firstParentTokens;
        }

        int count = otherList.count;
        for (int i = 0; i < count; i++) {
            BvReteToken otherToken = otherList.tokens[i];
            BvReteToken mergedToken = null;
            if (fromFirstParent) {
                mergedToken = mergeTokens(token, otherToken);
            } else {
                mergedToken = mergeTokens(otherToken, token);
            }
            if (mergedToken != null) {
                assertTokenToSuccessors(mergedToken);
            }
        }
    }

    public void clearNode() {
        super.clearNode();
        firstParentTokens.clear();
        secondParentTokens.clear();
    }

    /**
     * Returns at once when kindCombo is already built, so repeated calls do nothing. The combined
     * types are the first parent's kinds in order, followed by the second parent's kinds not
     * already present. Example: [A, B] and [B, C] with an intersection rank of 1 give
     * firstCommonIndexes [1], secondCommonIndexes [0] and types [A, B, C].
     */
    protected void buildKinds() {
        if (kindCombo != null) {
            return;
        }
        resolveParents();

        BvKindCombo kc1 = ((KindProvider) parentNodes[0]).getKindCombo();
        String[] factTypesArray1 = ((KindProvider) parentNodes[0]).getNullKindNames();

        BvKindCombo kc2 = ((KindProvider) parentNodes[1]).getKindCombo();
        String[] factTypesArray2 = ((KindProvider) parentNodes[1]).getNullKindNames();

        commonFactCount = kc1.getIntersectionRank(kc2);
        // Sized as both lengths minus the shared count, so the merged token has one slot per
        // distinct kind.
        types = new String[factTypesArray1.length + factTypesArray2.length - commonFactCount];

        if (commonFactCount > 0) {
            firstCommonIndexes = new int[commonFactCount];
            secondCommonIndexes = new int[commonFactCount];

            int commonTypeCount = 0;
            for (int j = 0; j < factTypesArray2.length; j++) {
                for (int i = 0; i < factTypesArray1.length; i++) {
                    if (factTypesArray1[i] == factTypesArray2[j]) {
                        // Index pairs are recorded in ascending order of the second parent's
                        // index, which mergeTokens relies on to skip the shared facts, whatever
                        // order the shared types have in the first parent.
                        firstCommonIndexes[commonTypeCount] = i;
                        secondCommonIndexes[commonTypeCount] = j;
                        commonTypeCount++;
                    }
                }
            }
        }
        List scratchList = new ArrayList(types.length + 1);
        for (int i = 0; i < factTypesArray1.length; i++) {
            scratchList.add(factTypesArray1[i]);
        }
        for (int i = 0; i < factTypesArray2.length; i++) {
            if (scratchList.contains(factTypesArray2[i])) {
                continue;
            }
            scratchList.add(factTypesArray2[i]);
        }
        for (int i = 0; i < types.length; i++) {
            types[i] = (String) scratchList.get(i);
        }

        kindCombo = new BvKindCombo(types);

    }

    /**
     * Returns null when any shared kind holds facts with different factIds; otherwise builds a new
     * token of types.length facts. Continuing the example, token1 [a, b] and token2 [b, c] with
     * matching b give [a, b, c], because token2's index 0 is skipped.
     */
    private BvReteToken mergeTokens(BvReteToken token1, BvReteToken token2) {
        if (commonFactCount > 0) {
            // both tokens must carry the very same facts for the shared types
            for (int i = 0; i < commonFactCount; i++) {
                BvReteFact fact1 = token1.getFact(firstCommonIndexes[i]);
                BvReteFact fact2 = token2.getFact(secondCommonIndexes[i]);
                if (fact1.factId != fact2.factId) {
                    return null;
                }
            }
            FactArrayToken retVal = new FactArrayToken(types.length);
            retVal.setFactTypes(types);
            int count = token1.getFactCount();
            int factIndex = 0;
            int i = 0;
            for (i = 0; i < count; i++) {
                retVal.setFact(factIndex++, token1.getFact(i));
            }

            // append the second token's facts, skipping the shared ones
            count = token2.getFactCount();
            int commonTypesIndex = 0;
            for (i = 0; i < count; i++) {
                // The commonTypesIndex bound check keeps the lookup inside secondCommonIndexes
                // once every shared position has been skipped.
                if (commonTypesIndex < commonFactCount && i == secondCommonIndexes[commonTypesIndex]) {
                    commonTypesIndex++;
                } else {
                    retVal.setFact(factIndex++, token2.getFact(i));
                }
            }

            return retVal;
        } else {
            FactArrayToken retVal = new FactArrayToken(types.length);
            retVal.setFactTypes(types);
            int count = token1.getFactCount();
            int factIndex = 0;
            int i = 0;
            for (i = 0; i < count; i++) {
                retVal.setFact(factIndex++, token1.getFact(i));
            }

            count = token2.getFactCount();
            for (i = 0; i < count; i++) {
                retVal.setFact(factIndex++, token2.getFact(i));
            }

            return retVal;
        }

    }

    public void prepareNode() throws ReteException {
        super.prepareNode();
        if (parentNodes.length != 2) {
            throw new ReteException("BvPredictableTwoAndJoinNode can have only two parents: " + parentNodes.length);
        }
        firstParentTokens = new ReteTokenList(true, 25);
        secondParentTokens = new ReteTokenList(true, 25);

        buildKinds();
    }

    public void retractToken(BvReteNode sender, BvReteToken token) throws ReteException {
        ReteTokenList tokenList = null;
        if (sender == parentNodes[0]) {
            tokenList = firstParentTokens;
        } else {
            tokenList = secondParentTokens;
        }
        // Only the received token is retracted downstream, and only when the sender's list held a
        // matching token.
        boolean wasContained = tokenList.removeMatchingSubTokens(token);
        if (wasContained) {
            retractTokenFromSuccessors(token);
        }
    }

    public String toString() {
        return "PTAndJN".concat(String.valueOf(getNodeId()));
    }
}
