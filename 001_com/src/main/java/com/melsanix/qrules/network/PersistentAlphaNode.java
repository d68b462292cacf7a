/*
 * A persistent variant of the alpha node, which the builder creates instead of a plain AlphaNode
 * when the Rete is persistent. On an assert, each token combination from memory is checked against
 * the condition events. A first evaluation propagates every match. A re-evaluation does three
 * things: new matches are propagated, matches seen before go only to persistent successors, and
 * former matches that now fail are withdrawn by propagating a retract copy. Retract and
 * retract-all tokens clean memory and both token lists before the token is passed on.
 */
package com.melsanix.qrules.network;

import java.util.List;

public class PersistentAlphaNode extends AlphaNode {

    public PersistentAlphaNode(List parentNodesList, RetePattern pattern) {
        super(parentNodesList, pattern);
    }
    /* (non-Javadoc)
     * @see com.melsanix.qrules.network.AlphaNode#activate(com.melsanix.qrules.network.ReteToken)
     */
    public boolean activate(ReteToken token) throws ReteException {
        // The position of the sender among the parents selects the memory level the token is read
        // from or removed from.
        int levelIndex = -1;
        ReteNode sender = token.getSender();
        for (int i = 0; i < parentNodes.length; i++) {
            if (parentNodes[i] == sender) {
                levelIndex = i;
                break;
            }
        }
        
        boolean retVal = false;
        
        int tag = token.getTag();
        // tag 1: assert, 2: retract, 4: retract all
        if (tag == 1) {
            ReteToken mergedToken = null;
            Rete rete = token.getEngine();
            boolean isRevaluating = rete.isRevaluating();
            TokenMemory.MatchIterator memoryIterator = null;
            // During re-evaluation the combinations come from retractIterator instead of
            // assertIterator.
            if (isRevaluating) {
                memoryIterator = memory.retractIterator(levelIndex, token);
            } else {
                memoryIterator = memory.assertIterator(levelIndex, token);
            }
            while (memoryIterator.hasNext()) {
                ReteToken[] tokens = memoryIterator.getTokens();
                wrapper.tokens = tokens;
                boolean result = false;
                // evaluate the data here
                boolean tempResult = false;
                try {
                    // Facts are evaluated in order and the loop stops early. Example: conjunctive,
                    // with fact 0 true and fact 1 false: result is true after i=0, then false at
                    // i=1, and the loop breaks, so passCounts of fact 2 is not incremented.
                    for (int i = 0; i < simpleFacts.length; i++) {
                        passCounts[i]++;
                        tempResult = context.evaluateSimpleFact(
                                conditionEvents[i], wrapper);
                        if (tempResult)
                            matchCounts[i]++;
                        if (i == 0) {
                            result = tempResult;
                            if (conjunctive && !result || !conjunctive
                                    && result) { //either and or or
                                // we're done
                                break;
                            }
                        } else { // i is greater than first element
                            if (conjunctive) {
                                // if result is already true, then tempResult
                                // determines
                                result = result && tempResult;
                                if (!result) {
                                    break;
                                }
                            } else { // disjunctive
                                // result is already false, then tempResult
                                // determines
                                result = result || tempResult;
                                if (result) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (ReteException re) {
                    result = false;
                    throw re;
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                    throw new ReteException("Error in fact.eval", e);
                }
                activationCount++;
                if (result) {
                    resultCount++;
                    mergedToken = mergeTokens(tokens);
                    if (isRevaluating) {
                        // A merged token already in matchedTokens was matched in an earlier pass,
                        // so it is not propagated again as a new match.
                        if (!matchedTokens.contains(mergedToken)) {
                            matchedTokens.add(mergedToken);
                            if (storeTokens) {
                                unmatchedTokens.remove(mergedToken);
                            }
                            propagate(mergedToken);
                            retVal = true;
                        } else {
                            // The already matched token goes only to persistent successors,
                            // letting them re-evaluate it without a second general propagation.
                            propagateToSuccessors(mergedToken);
                            retVal = true;
                        }
                    } else {
                        matchedTokens.add(mergedToken);
                        propagate(mergedToken);
                        retVal = true;
                    }
                } else { // result is false
                    if (isRevaluating) {
                        mergedToken = mergeTokens(tokens);
                        // Unmatched tokens are only kept when storeTokens is set, which the
                        // builder does for patterns with assignable variables. The contains check
                        // avoids duplicates during re-evaluation.
                        if(storeTokens && !unmatchedTokens.contains(mergedToken))
                            unmatchedTokens.add(mergedToken);
                        // A retract copy tagged 2 is sent only for a token that was matched before
                        // and now fails.
                        if (matchedTokens.remove(mergedToken)) {
                            ReteToken retractToken = TokenFactory
                                    .copyWithTag(mergedToken,
                                            2);
                            propagate(retractToken);
                            retVal = true;
                        }
                    } else { // not reevaluating
                        if(storeTokens){
                            mergedToken = mergeTokens(tokens);
                            unmatchedTokens.add(mergedToken);    
                        }
                    }
                }
            }
        } else if (tag == 2) {
            // The lists are only cleaned if memory actually held the token. They are walked
            // backwards so that removing by index does not skip entries. Going forwards over [a,
            // b] with both containing the token would remove a at 0, shift b to 0, and then end at
            // i=1.
            if (memory.removeToken(levelIndex, token)) {
                for (int i = matchedTokens.size() - 1; i >= 0; i--) {
                    ReteToken oldToken = (ReteToken) matchedTokens.get(i);
                    if (oldToken.contains(token)) {
                        matchedTokens.remove(i);
                    }
                }
                for (int i = unmatchedTokens.size() - 1; i >= 0; i--) {
                    ReteToken oldToken = (ReteToken) unmatchedTokens.get(i);
                    if (oldToken.contains(token)) {
                        unmatchedTokens.remove(i);
                    }
                }
                propagate(token);
                retVal = true;
            }
        } else if (tag == 4) {
            memory.clear();
            matchedTokens.clear();
            unmatchedTokens.clear();
            propagate(token);
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * passes an already matched token on to the persistent alpha nodes
     * among the successors.
     * 
     * @param token
     */
    private void propagateToSuccessors(ReteToken token) throws ReteException {
        for(int i=0;i<successors.length;i++){
            ReteNode succNode = successors[i];
            if(succNode instanceof PersistentAlphaNode){
                // The sender is set to this node before each call so the successor can find it
                // among its parents.
                token.setSender(this);
                succNode.activate(token);
            }
        }
    }
}
