/*
 * Tests every combination of tokens from one or more parent nodes against the pattern's simple
 * facts, and passes the merged tokens that pass on to its children. The constructor sizes the
 * token memory to the parent count and builds the output KindCombo from the parents. initCounters
 * splits the pattern into simple facts with parallel counter arrays. buildConditionEvents must run
 * after the rule names and negation flag are set, and before activate or reEvaluateTokens, since
 * both read conditionEvents by the simpleFacts index. One WrappedToken serves as the view of each
 * combination under test, and with storeTokens on, merged tokens are kept as matched or unmatched
 * for reEvaluateTokens.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.TokenMemory.MatchIterator;
import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.SimpleFact;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AlphaNode extends AbstractReteNode implements KindProvider {
    /**
     * Counts how many times each simple fact was evaluated. Short-circuiting leaves later facts
     * uncounted, so for an AND of three facts whose second is false, one pass adds 1, 1 and 0.
     */
    protected int[] passCounts;
    /**
     * Counts how many evaluations of each simple fact came out true, using the same index as
     * passCounts, simpleFacts and conditionEvents.
     */
    protected int[] matchCounts;
    /**
     * Holds the pattern's simple facts in fact-vector order; activate tests them in this order,
     * which decides where short-circuiting stops.
     */
    protected SimpleFact[] simpleFacts;
    protected ConditionEvent[] conditionEvents;
    /**
     * Copied into every ConditionEvent when buildConditionEvents runs, so a later change only
     * takes effect once the events are rebuilt.
     */
    protected boolean negated;
    /**
     * Holds distinct rule names in insertion order, because addRuleName ignores duplicates.
     */
    protected List ruleNames;
    /**
     * Filled only while storeTokens is true; retracts drop entries that contain the retracted
     * token, and reEvaluateTokens moves entries between this list and unmatchedTokens.
     */
    protected List matchedTokens;
    protected List unmatchedTokens;
    protected RetePattern pattern;
    /**
     * Holds the tokens received from each parent, where a level index is the parent's position in
     * parentNodes.
     */
    protected TokenMemory memory;
    protected KindCombo kindCombo;
    protected ReteNode[] parentNodes;
    protected boolean storeTokens;
    /**
     * Reused for every combination in activate, because its tokens field is overwritten before
     * each evaluation, so it never stands for more than the combination under test.
     */
    protected WrappedToken wrapper;
    /**
     * True for an AND pattern; false for an OR pattern and for a single simple fact, where the one
     * result decides alone.
     */
    protected boolean conjunctive;
    protected int successCount, resultCount;
    
    public AlphaNode(RetePattern pattern) {
        // Always throws, because a node needs its parent list to size its memory and build its
        // KindCombo.
        throw new UnsupportedOperationException("use AlphaNode(List, RetePattern)");
    }

    public AlphaNode(List parentNodesList, RetePattern pattern) {
        this.pattern = pattern;
        this.depth = ReteNode.FLAG_4;
        ruleNames = new ArrayList(20);
        matchedTokens = new ArrayList(20);
        unmatchedTokens = new ArrayList(20);
        storeTokens = false;
        parentNodes = (ReteNode[])parentNodesList.toArray(new ReteNode[0]);

        // There is one memory level per parent; for example, two parents select a TokenStore and
        // three select a TokenTable with three levels.
        int memoryLevels = parentNodesList.size();
        if (memoryLevels == 1) {
            memory = new SingleTokenStore();
        }
        else if (memoryLevels == 2) {
            memory = new TokenStore();
        }
        else {
            memory = new TokenTable(memoryLevels);
        }
        
        // Kinds are gathered parent by parent in parentNodes order, and any parent that is not a
        // KindProvider aborts construction.
        List outputKindsList = new ArrayList();
        for (int i = 0; i<parentNodes.length; i++) {
            if (parentNodes[i] instanceof KindProvider) {
                KindCombo kc = ((KindProvider)parentNodes[i]).getKindCombo();
                kc.fillKinds(outputKindsList);
            }
            else {
                throw new IllegalArgumentException((new StringBuffer("parentNodes of AlphaNodes have to be predictable: ")).append(parentNodes[i]).toString());
            }
        }
        kindCombo = new KindCombo(outputKindsList);
        
        // The wrapper reports the KindCombo rank as its fact count, whatever the sizes of the
        // tokens later placed in it.
        wrapper = new WrappedToken(parentNodes.length);
        wrapper.setTotalFacts(kindCombo.getRank());      

        // Relies on pattern being set above, and fills simpleFacts, both counter arrays and
        // conjunctive.
        initCounters();
    }

    public void addRuleName(String ruleName) {
        if (!ruleNames.contains(ruleName)) {
            ruleNames.add(ruleName);
        }
    }
    
    /**
     * Zeroes both per-fact counters in place and keeps their lengths.
     */
    protected void resetCounters() {
        super.resetCounters();
        
        for (int i = 0; i<passCounts.length; i++) {
            passCounts[i] = 0;
        }
        for (int i = 0; i<matchCounts.length; i++) {
            matchCounts[i] = 0;
        }
    }
    
    /**
     * Builds one event per simple fact from the current project, ruleset, rule names and negation
     * flag. Rule names added afterwards are not seen until this runs again.
     */
    public void buildConditionEvents() {
        String projectName = this.context.getProjectName(); 
        String rulesetName = this.context.getRulesetName();
        String[] rules = (String[])ruleNames.toArray(new String[0]);

        int sFactSize = simpleFacts.length;
        conditionEvents = new ConditionEvent[sFactSize];

        for (int i = 0; i < sFactSize; i++) {
            conditionEvents[i] = new ConditionEvent(projectName, rulesetName,
                                                    rules, simpleFacts[i], 
                                                    negated);
        } 
    }
    
    public boolean activate(ReteToken t) throws ReteException {
        // Stays -1 if the sender is not one of the parents; parents are matched by identity, not
        // by equals.
        int levelIndex = -1;
        boolean retVal = false;

        int tag = t.getTag();

        ReteNode sender = t.getSender();
        for (int i = 0; i<parentNodes.length; i++) {
            if (parentNodes[i] == sender) {
                levelIndex = i;
                break;
            }
        }

        // tags: 1 = assert, 2 = retract, 4 = halt
        if (tag == 1) {
            // Hands t to the memory at the sender's level and walks every token combination the
            // memory yields for it.
            MatchIterator memoryIterator = memory.assertIterator(levelIndex, t);

            while (memoryIterator.hasNext()) {
                ReteToken[] tokens = memoryIterator.getTokens();
                // Evaluation sees the combination through the shared wrapper, so a merged token is
                // built only when the result calls for one.
                wrapper.tokens = tokens;
                boolean result = false;
                boolean tempResult = false;

                try {
                    // Short-circuits the test: an AND stops at the first false result and an OR at
                    // the first true one. For OR(a, b, c) with a false and b true, c is neither
                    // evaluated nor counted.
                    for (int i=0; i<simpleFacts.length; i++) {
                        passCounts[i]++;

                        tempResult = context.evaluateSimpleFact(
                                             conditionEvents[i], wrapper);
        
                        if (tempResult) {
                            matchCounts[i]++;
                        }
    
                        if (i == 0) {
                            result = tempResult;
        
                            if ((conjunctive && !result) ||
                                ((!conjunctive) && result)) {
                                break;
                            }
                        }
                        else {
                            if (conjunctive) {
                                result = result && tempResult;
                                if (!result) {
                                    break;
                                }
                            }
                            else {
                                result = result || tempResult;
                                if (result) {
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (ReteException re) {
                    result = false;
                    throw re;
                }
                catch (Exception e) {
                    result = false;
                    throw new ReteException("Error in fact.eval", e);
                }
                
                ReteToken mergedToken = null;
    
                // Counts tested combinations, whether or not they matched.
                activationCount++;
                
                if (result) {
                    successCount++;
                    // With one parent the merge returns the incoming token itself, so
                    // matchedTokens and the children receive that same object.
                    mergedToken = mergeTokens(tokens);
                    if (storeTokens) {
                        matchedTokens.add(mergedToken);
                    }
                    propagate(mergedToken);
                    // Becomes true once at least one combination has passed.
                    retVal = true;
                }
                else if (storeTokens) {
                    mergedToken = mergeTokens(tokens);
                    unmatchedTokens.add(mergedToken);
                }
            }                
        }
        else if (tag == 2) {
            // Only a token the memory actually held leads to cleanup and propagation; any other
            // retract returns false and propagates nothing.
            if (memory.removeToken(levelIndex, t)) {
                // Walks backwards so remove(i) does not shift entries still to be checked, and
                // drops every stored merged token that contains t.
                for (int i = matchedTokens.size() - 1; i >= 0; i--) {
                    ReteToken oldToken = 
                             (ReteToken)matchedTokens.get(i); 
                    if (oldToken.contains(t)) {
                        matchedTokens.remove(i);
                    }
                }
                
                for (int i = unmatchedTokens.size() - 1; i >= 0; i--) {
                    ReteToken oldToken = 
                             (ReteToken)unmatchedTokens.get(i); 
                    if (oldToken.contains(t)) {
                        unmatchedTokens.remove(i);
                    }
                }
                
                // The children receive the retract token itself, not a merged one.
                propagate(t);
                retVal = true;
            }
        }
        else if (tag == 4) {
            // Drops all stored state before the token is passed on.
            memory.clear();
            matchedTokens.clear();
            unmatchedTokens.clear();
            propagate(t);
            retVal = true;
        }

        return retVal;            
    }
    
    /**
     * Nodes with equal patterns compare equal even when their parents differ.
     */
    public boolean equals(Object node) {
        if (!(node instanceof AlphaNode)) {
            return false;
        }

        if (node == this) {
            return true;
        }

        return pattern.equals(((AlphaNode)node).pattern);
    }
    
    /**
     * Returns the live array, so callers see later increments and resets; getMatchCounts does the
     * same.
     */
    public int[] getPassCounts() {
        return passCounts;
    }
    
    public int[] getMatchCounts() {
        return matchCounts;
    }
    
    /**
     * Concatenates the facts of the tokens in array order into a new token created with tag 1 and
     * sized by the KindCombo rank. For example, tokens holding 2 and 1 facts give one token with
     * those 3 facts in that order. A lone token is returned as is.
     */
    protected ReteToken mergeTokens(ReteToken[] tokens) {
        if (tokens.length == 1) {
            return tokens[0];
        }
        
        ReteToken retVal = new ReteToken(1,
                                         kindCombo.getRank());

        for (int i = 0; i<tokens.length; i++) {
            ReteToken t = tokens[i];
            int size = t.getNumberOfFacts();
            for (int j=0; j < size; j++) {
                retVal.addFactUnchecked(t.getFactType(j),
                                        t.getFact(j));
            }        
        }
        
        return retVal;
    }
    
    public KindCombo getKindCombo() {
        return kindCombo;
    }

    public RetePattern getPattern() {
        return pattern;
    }
    
    public SimpleFact[] getSimpleFacts() {
        return simpleFacts;
    }
    
    protected void initCounters() {
        Fact myFact = pattern.getFact();
        int myFactType = myFact.getType();

        // type 0 is a simple fact, type 1 a conjunction
        if (myFactType == Fact.SIMPLE_FACT) {
            passCounts = new int[1];
            matchCounts = new int[1];
            simpleFacts = new SimpleFact[1];
    
            passCounts[0] = 0;
            matchCounts[0] = 0;
    
            simpleFacts[0] = (SimpleFact)myFact;
        }
        else {
            conjunctive = myFactType == Fact.AND_FACT;
            Vector factVector = myFact.getFactVector();
            int size = factVector.size();
            passCounts = new int[size];
            matchCounts = new int[size];
            simpleFacts = new SimpleFact[size];
            
            for (int i = 0; i<size; i++) {
                SimpleFact sFact = (SimpleFact)factVector.get(i);
                passCounts[i] = 0;
                matchCounts[i] = 0;
                simpleFacts[i] = sFact;
            }
        }
    }
    
    /**
     * Re-tests the stored tokens. A matched token that now fails moves to unmatchedTokens and a
     * tag-2 copy is propagated. An unmatched token that now passes moves to matchedTokens and is
     * propagated as is. Without storeTokens both lists are empty and nothing happens.
     */
    public void reEvaluateTokens() throws ReteException {
        List newMatchingTokens = new ArrayList(10);
        List newNonMatchingTokens = new ArrayList(10);
        ReteToken mergedToken; 
        
        // Iterates backwards so remove(i) does not skip entries.
        for (int i = matchedTokens.size() - 1; i >= 0; i--) {
            mergedToken = (ReteToken)matchedTokens.get(i);
            boolean result = false;
            boolean tempResult = false;

            try {
                for (int j=0; j<simpleFacts.length; j++) {
                    passCounts[j]++;

                    // The last argument is true here and false in the second loop, marking which
                    // list the token came from.
                    tempResult = context.
                                 reEvaluateSimpleFact(
                                     conditionEvents[j], mergedToken, true);

                    if (j == 0) {
                        result = tempResult;
    
                        if ((conjunctive && !result) ||
                            ((!conjunctive) && result)) {
                            break;
                        }
                    }
                    else {
                        if (conjunctive) {
                            result = result && tempResult;
                            if (!result) {
                                break;
                            }
                        }
                        else {
                            result = result || tempResult;
                            if (result) {
                                break;
                            }
                        }
                    }
                }
            }
            catch (ReteException re) {
                result = false;
                throw re;
            }
            catch (Exception e) {
                result = false;
                e.printStackTrace();
                throw new ReteException("Error in fact.eval", e);
            }
            
            if (!result) {
                matchedTokens.remove(i);
                newNonMatchingTokens.add(mergedToken);
                // The children get a copy carrying tag 2, so they receive it as a retract.
                ReteToken retractToken =
                          TokenFactory.
                               copyWithTag(mergedToken, 2);
                propagate(retractToken);
            }
        }        
        
        for (int i = unmatchedTokens.size() - 1; i >= 0; i--) {
            mergedToken = (ReteToken)unmatchedTokens.get(i);
            boolean result = false;
            boolean tempResult = false;

            try {
                for (int j=0; j<simpleFacts.length; j++) {
                    passCounts[j]++;

                    tempResult = context.
                                 reEvaluateSimpleFact(
                                     conditionEvents[j], 
                                     mergedToken, false);

                    if (j == 0) {
                        result = tempResult;
    
                        if ((conjunctive && !result) ||
                            ((!conjunctive) && result)) {
                            break;
                        }
                    }
                    else {
                        if (conjunctive) {
                            result = result && tempResult;
                            if (!result) {
                                break;
                            }
                        }
                        else {
                            result = result || tempResult;
                            if (result) {
                                break;
                            }
                        }
                    }

                    if (tempResult) {
                        matchCounts[j]++;
                    }
                }
            }
            catch (ReteException re) {
                result = false;
                throw re;
            }
            catch (Exception e) {
                result = false;
                e.printStackTrace();
                throw new ReteException("Error in fact.eval", e);
            }
            
            if (result) {
                unmatchedTokens.remove(i);
                newMatchingTokens.add(mergedToken);
                propagate(mergedToken);
            }
        }
            
        // Moved tokens are added only after both loops, so a token taken out of matchedTokens is
        // not re-tested by the second loop in the same call.
        matchedTokens.addAll(newMatchingTokens);
        unmatchedTokens.addAll(newNonMatchingTokens);
    }

    public void setNegated(boolean negated) {
        this.negated = negated;
    }
    
    /**
     * When false, matchedTokens and unmatchedTokens stay empty, so retracts find nothing to scan
     * and reEvaluateTokens has no work.
     */
    public void setStoreTokens(boolean storeTokens) {
        this.storeTokens = storeTokens;
    }
    
    public String toString() {
        return (new StringBuffer("AlphaNode pattern=")).append(pattern).toString();
    }
}
