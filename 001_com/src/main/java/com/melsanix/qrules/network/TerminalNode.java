package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.RulePriority;

import java.util.Calendar;

/**
 * TerminalNode is associated with a Rule and creates activations for the
 * tokens it receives.
 */
public class TerminalNode extends AbstractReteNode {

    private RulePriority rulePriority;

    private EffectiveDateAndTime effectiveDateAndTime;

    private String ruleName;

    /**
     * Counts only activations that passed the effective-date check and were handed to the engine;
     * reset only by resetActivationCount().
     */
    int addedActivationCount = 0;

    public TerminalNode(String ruleName) {
        depth = ReteNode.TERMINAL_DEPTH;
        this.ruleName = ruleName;
    }

    public TerminalNode(String ruleName, RulePriority rulePriority) {
        depth = ReteNode.TERMINAL_DEPTH;
        this.ruleName = ruleName;
        this.rulePriority = rulePriority;
    }

    public TerminalNode(String ruleName, RulePriority rulePriority,
                        EffectiveDateAndTime effectiveDateAndTime) {
        depth = ReteNode.TERMINAL_DEPTH;
        this.ruleName = ruleName;
        this.rulePriority = rulePriority;
        this.effectiveDateAndTime = effectiveDateAndTime;
    }

    public void resetActivationCount() {
        addedActivationCount = 0;
    }

    public boolean activate(ReteToken token) throws ReteException {
        boolean result = false;
        // Tag 1 adds an activation, tag 2 withdraws this rule's activations for the token, tag 4
        // is only forwarded; in every case the token still propagates.
        if (token.getTag() == ReteToken.ASSERT) {
            ActivationFactory activationFactory = context
                .getActivationFactory();
            Activation activation = activationFactory.createActivation(token,
                ruleName, rulePriority);

            // only rules effective on the invocation date get activated
            Calendar invocationDate = token.getEngine().getInvocationDate();
            // The activation is created before the date check, so a rule that is not in effect
            // still builds one, which is then dropped.
            if (isEffective(invocationDate)) {
                token.getEngine().addActivation(activation);
                addedActivationCount++;
                result = true;
            }

            // Propagates whether or not the rule was in effect.
            propagate(token);
        } else if (token.getTag() == ReteToken.RETRACT) {
            token.getEngine().removeActivations(ruleName, token);
            propagate(token);
        } else if (token.getTag() == ReteToken.CLEAR) {
            propagate(token);
        }

        return result;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof TerminalNode)) {
            return false;
        }

        // Equality depends on the rule name alone; priority and effective date are ignored.
        return this.ruleName.equals(((TerminalNode) other).ruleName);
    }

    public int getAddedActivationCount() {
        return addedActivationCount;
    }

    /**
     * @return effective date and time of this rule.
     */
    public EffectiveDateAndTime getEffectiveDateAndTime() {
        return effectiveDateAndTime;
    }

    /**
     * @return name of the rule
     */
    public String getRuleName() {
        return ruleName;
    }

    /**
     * Checks if the rule is effective on the Date
     * 
     * @param invocationDate
     * @return true if this date is with the effective date. false otherwise.
     */
    private boolean isEffective(Calendar invocationDate) {
        // The constructors taking only a name, or a name and priority, leave the effective date
        // null; such rules are always in effect.
        if (this.effectiveDateAndTime == null) {
            return true;
        }
        return this.effectiveDateAndTime.isEffective(invocationDate);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(20);
        sb.append("Terminal");
        sb.append(this.getIndex());
        sb.append("[");
        if (ruleName != null) {
            sb.append(ruleName);
        }
        sb.append("]");
        return sb.toString();
    }
}
