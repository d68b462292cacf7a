package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.network1.event1.BvMutexEvent;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.Ruleset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * A Mutex node monitors a rule that has higher priority than one or more
 * other rules, as given in a mutex rule declaration. Tokens of the higher
 * rule deactivate the consistent tokens of the lower priority rules on the
 * agenda, and lower rule tokens consistent with a higher rule token are not
 * allowed. When the higher rule token is retracted, the lower rule tokens
 * are activated again.
 */

public class MutexNode extends AbstractReteNode {

    /**
     * Constructor for MutexNode.
     */
    public MutexNode(BvAgenda agenda, MutexRule mutexRule, ReteContext context) {

        if (agenda == null) {
            throw new IllegalArgumentException("agenda must not be null");
        }

        if (mutexRule == null) {
            throw new IllegalArgumentException("mutexRule must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.agenda = agenda;
        this.mutexRule = mutexRule;
        this.context = context;

        this.terminalNodes = new ArrayList();
        this.higherRuleName = mutexRule.getRulehigher();
        this.lowerRuleName = mutexRule.getRulelower();

        Ruleset ruleset = context.getRuleset();
        this.mutexEvent =
            new BvMutexEvent(
                ruleset.getProjectName(),
                ruleset.getName(),
                higherRuleName,
                lowerRuleName);
    }

    public void accept(ReteNodeVisitor visitor) {
        visitor.visit(this);

        if (visitor.isLeftFirst()) {
            acceptOnSuccessors(visitor);
        }
    }

    /**
     * The higher rule's node and any duplicates are ignored, so the list holds only distinct lower
     * terminal nodes.
     */
    void addTerminalNode(TerminalNode t) throws ReteException {
        if (t == null || t == higherTerminalNode) {
            return;
        }
        if (!terminalNodes.contains(t)) {
            terminalNodes.add(t);
        }
    }

    public void assertToken(BvReteNode sender, BvReteToken token) {
        throw new UnsupportedOperationException(
            "Cannot assertToken into a BvMutexNode");
    }

    /**
     * This must be called only after prepareNode, because tokenList, higherTerminalNode and
     * lowerRuleIndexes are set there.
     */
    public boolean allowsToken(BvReteNode sender, BvReteToken token) throws ReteException {
        boolean retVal = false;
        if (sender == higherTerminalNode) {
            // from the higher rule node - deactivate all lower rule tokens that
            // match this token
            // no need to increment totalCount for this
            // (totalCount reflects number of rules blocked)
            tokenList.addToken(token);
            for (int i = 0; i < lowerRuleIndexes.length; i++) {
                
                agenda.deactivateMatchingRuleTokens(
                    lowerRuleIndexes[i],
                    token,
                    higherRuleName);
            }
            retVal = true;
        } else {
            // tokens from a lower rule node
            // allow the token only if
            // there is no higher rule with a consistent token
            int lowerRuleIndex = ((TerminalNode) sender).getRuleIndex();
            retVal = true; // if no consistent higher token, it should be allowed
            // The first consistent higher token is enough to block the token, and the blocked
            // count rises by one for each lower token refused, not for each higher token.
            for (int i = 0; i < tokenList.count; i++) {
                if (TokenConsistency.isConsistent(token, tokenList.tokens[i])) {
                    String ruleName = agenda.getRuleAtIndex(lowerRuleIndex).getName();
                    incrementCount(ruleName);
                    retVal = false;
                    break;
                }
            }
        }
        
        return retVal;
    }

    public void clearNode() {
        this.totalCount = 0;
        this.counts.clear();
        this.tokenList.clear();
    }

    /**
     * This fails with a NullPointerException if no count exists for ruleName, so it must follow an
     * incrementCount for that same rule.
     */
    private void decrementCount(String ruleName) {
        this.totalCount--;
        int count = ((Integer) counts.get(ruleName)).intValue();
        count--;
        counts.put(ruleName, new Integer(count));
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public String getHigherRuleName() {
        return this.higherRuleName;
    }

    public String getLowerRuleName() {
        return this.lowerRuleName;
    }

    public Map getCounts() {
        return this.counts;
    }

    /**
     * A rule with no entry starts at 0, so its first block stores 1.
     */
    private void incrementCount(String ruleName) {
        this.totalCount++;
        Integer lowCount = (Integer) counts.get(ruleName);
        int count = 0;
        if (lowCount != null) {
            count = lowCount.intValue();
        }
        count++;
        counts.put(ruleName, new Integer(count));
    }


	private boolean hasTerminalNodeFor(String ruleName) {
		TerminalNode terminalNode;
		for (int i = 0; i < terminalNodes.size(); i++) {
			terminalNode = (TerminalNode) terminalNodes.get(i);
			if (terminalNode.getRuleName().equals(ruleName)) {
				return true;
			}
		}
		return false;
	}
  
	public void prepareNode() throws ReteException {
		super.prepareNode();
		String higherRuleName = this.mutexRule.getRulehigher();
		higherRuleIndex = this.agenda.getRuleIndex(higherRuleName);
		higherPriority = this.agenda.getNormalizedPriorityOfRule(higherRuleName);
		String lowerRuleName = this.mutexRule.getRulelower();		

		// The name "*" means every rule with a lower priority than the higher rule; any other name
		// means exactly one lower rule.
		if ("*".equals(lowerRuleName)) {
			this.lowerRuleIndexes = agenda.getRuleIndexesWithLowerPriority(higherRuleIndex);
			this.lowerPriorities = new int[lowerRuleIndexes.length];
			for (int i = 0; i < lowerRuleIndexes.length; i++) {
				lowerPriorities[i] = agenda.getNormalizedPriorityOfRule(lowerRuleIndexes[i]);
			}				
		} else {
			this.lowerRuleIndexes = new int[1];
			this.lowerPriorities = new int[1];
			this.lowerRuleIndexes[0] = this.agenda.getRuleIndex(lowerRuleName);
			this.lowerPriorities[0] = 
			agenda.getNormalizedPriorityOfRule(lowerRuleName);						
		}
		
		// Every parent is cast to TerminalNode, and one of them must belong to the higher rule.
		this.higherTerminalNode = null;
		for (int i = 0; i < parentNodes.length; i++) {
			TerminalNode tNode = (TerminalNode) parentNodes[i];
			if (tNode.getRuleName().equals(higherRuleName)) {
				this.higherTerminalNode = tNode;
				break;
			}
		}
		if (this.higherTerminalNode == null) {
			throw new ReteException("Could not find terminal node for higher rule: " + higherRuleName);
		}
		// The kind of token list depends on whether the higher rule comes from a join.
		if (this.higherTerminalNode.hasJoinParent()) {
			this.tokenList = new ReteTokenList(true);
		} else {
			this.tokenList = new ReteTokenList(false);
		}
	}


    public void retractToken(BvReteNode sender, BvReteToken token) throws ReteException {
        // could be from a higher rule or a lower rule - handle individually

        if (sender == higherTerminalNode) {
            // one from the higher node
            // remove token - it will return true only if it existed before 
            if (tokenList.removeMatchingSubTokens(token)) {
                // This RuleTokenInfo is built but never used.
                RuleTokenInfo ruleTokenInfo = new RuleTokenInfo(higherRuleIndex, token);
                agenda.removeMatchingRuleTokens(higherRuleIndex, token);
                for (int i = 0; i < lowerRuleIndexes.length; i++) {
                    agenda.activateMatchingRuleTokens(lowerRuleIndexes[i], token, higherRuleName);
                }

                            
            } 
        } else {
            // one from a lower node, whose token is removed from the agenda
            TerminalNode tNode = (TerminalNode) sender;
            int ruleIndex = tNode.getRuleIndex();
            this.agenda.removeMatchingRuleTokens(ruleIndex, token);
        }
    }

    public String toString() {
        if (this.mutexRule != null) {
            return "MN"
                + getNodeId()
                + ":"
                + this.mutexRule.getRulehigher()
                + " :: "
                + this.mutexRule.getRulelower();
        }
        return "MN" + getNodeId();
    }

    private String higherRuleName;
    private String lowerRuleName;
   	private int totalCount = 0;
    private BvAgenda agenda;
    private MutexRule mutexRule;
    private BvMutexEvent mutexEvent;
    private ReteContext context;
    private List terminalNodes;
    // terminal node for higher rule
    private TerminalNode higherTerminalNode;
    private ReteTokenList tokenList;
    private Map counts = new HashMap(21);
    private int higherRuleIndex;
    private int higherPriority;
    private int[] lowerRuleIndexes;
    private int[] lowerPriorities;
    
    

}
