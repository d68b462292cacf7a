package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.util.TimeDuration;

/**
 * Node representing a rule. Tokens asserted into it are added to the agenda,
 * unless a successor MutexNode deactivates them first.
 * A TerminalNode can have only one parent
 */
public class TerminalNode extends AbstractReteNode {
	/**
	 * The rule index is resolved once here, so the agenda must already know this rule name.
	 */
	public TerminalNode(String ruleName, BvAgenda agenda, TimeDuration timeDuration,
			ReteContext context) {
		this.ruleName = ruleName;
		this.agenda = agenda;
		this.timeDuration = timeDuration;
		this.context = context;
		this.ruleIndex = agenda.getRuleIndex(ruleName);
	}

	public void accept(ReteNodeVisitor visitor) {
		visitor.visit(this);
		if (visitor.isLeftFirst()) {
			acceptOnSuccessors(visitor);
		}
	}

	/**
	 * The token is counted and queued only when the calendar falls inside the time duration;
	 * otherwise it is dropped.
	 */
	public void assertToken(BvReteNode sender, BvReteToken token) throws ReteException {
		this.context.fireTokenAdded(ruleName, token);
		// create a mutable entry for this token to be added to the agenda
		// it is possible that MutexNodes will deactivate this rule token when they
		// process it before it is added to the agenda
		RuleTokenInfo ruleTokenInfo = new RuleTokenInfo(this.ruleIndex, token);

		if (this.timeDuration.includesTimeInstant(context.getCalendar())) {
			// Every successor is taken to be a MutexNode, and any other node type throws
			// ClassCastException.
			if (this.successorNodes.length != 0) {
				for (int i = 0; i < this.successorNodes.length; i++) {
					MutexNode mNode = (MutexNode) successorNodes[i];
					if (!mNode.allowsToken(this, token)) {
						// The exclusion event fires only for the first mutex that blocks the
						// token, while every blocker is recorded through deactivate.
						if (ruleTokenInfo.isActive()) {
							context.fireRuleExcluded(ruleName, mNode.getHigherRuleName());
						}
						ruleTokenInfo.deactivate(mNode.getHigherRuleName());
					}
				}
				this.agenda.addRuleToken(ruleTokenInfo);
			} else {
				this.agenda.addRuleToken(this.ruleIndex, token);
			}
			tokenCount++;
		}
	}

	public void clearNode() {
		this.tokenCount = 0;
	}

	public int getTokenCount() {
		return this.tokenCount;
	}

	public int getRuleIndex() {
		return this.ruleIndex;
	}

	public String getRuleName() {
		return this.ruleName;
	}

	/**
	 * This is valid only after prepareNode, which guarantees exactly one parent.
	 */
	public boolean hasJoinParent() {
		if (this.parentNodes == null) {
			throw new IllegalStateException("node not prepared");
		}
		return (parentNodes[0] instanceof KindProvider);
	}

	public void prepareNode() throws ReteException {
		super.prepareNode();
		// should have only one parent
		if (this.parentNodes.length != 1) {
			throw new ReteException("a terminal node can have only one parent!");
		}
	}

	/**
	 * With mutex successors, removing the token from the agenda is left to those successors.
	 */
	public void retractToken(BvReteNode sender, BvReteToken token) throws ReteException {
		if (this.successorNodes.length == 0) {
			this.agenda.removeMatchingRuleTokens(ruleIndex, token);
		} else {
			retractTokenFromSuccessors(token);
		}
	}

	public String toString() {
		if (this.ruleName != null) {
			return "TN" + getNodeId() + ":" + this.ruleName;
		}
		return "TN" + getNodeId();
	}

	private String ruleName;
	private int tokenCount = 0;
	private BvAgenda agenda;
	private TimeDuration timeDuration;
	private ReteContext context;
	private int ruleIndex;
}
