package com.melsanix.qrules.network1;

import com.melsanix.qrules.debug.BreakPoint;
import com.melsanix.qrules.debug.MessageSender;
import com.melsanix.qrules.debug.ReteDebugConstants;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.networkcommon.Location;
import com.melsanix.qrules.networkcommon.LocationSerializer;
import com.melsanix.qrules.networkcommon.RuleActionLocation;
import com.melsanix.qrules.networkcommon.RuleLocation;
import com.melsanix.qrules.networkcommon.RulesetLocation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Ruleset;

import java.util.List;
import java.util.Properties;

/**
 * This connects to the rete network
 * and listens for ReteEvents. On detecting an event,
 * it creates a corresponding Trace/Event string
 * and sends it out after having checked for a break
 * point.
 *
 **/
public class ReteDebugTracer implements ReteEventListener {

    /**
     * The context is required because every callback and both send methods dereference it; a
     * missing property set or missing keys fall back to the built-in prefixes.
     */
    public ReteDebugTracer(ReteDebugContext context) {
        if (context == null) {
            throw new IllegalArgumentException("debugContext must not be null");
        }
        debugContext = context;
        Properties p = context.getDebugProperties();
        if (p != null) {
            eventPrefix = p.getProperty("eventprefix");
            tracePrefix = p.getProperty("traceprefix");
        }

        // If we have not set the prefix defaults;
        if (tracePrefix == null) {
            tracePrefix = ":TRACE7-E/2CE96101ACDC:";
        }
        if (eventPrefix == null) {
            eventPrefix = ":EVENT7-E/2CE96101ACDC:";
        }
    }

    /**
     * A rule has finished firing.
     **/
    public void onRuleFinished(ActionRule ar) {
        // Runs after a rule finishes firing: a step-out break set on this rule turns back into
        // step-next mode, and the location falls back to the ruleset.
        debugContext.setCurrentEngine(rete);
        if (ruleLocation != null) {
            if (ruleLocation.equals(pendingBreakLocation)) {
                debugContext.setMode(ReteDebugContext.STEP_NEXT);
                pendingBreakLocation = null;
            }
        }
        // Undoes the increment made when the rule started firing, so trace lines return to the
        // rule's depth.
        indent--;
        ruleLocation = null;
        currentRule = null;
        currentLocation = rulesetLocation;

    }

    /**
     * Execution on the given network has finished; the tracing state is reset.
     *
     * @param rete
     *            the BvRete that was executed.
     **/
    public void onRunFinished(BvRete rete) {
        // Clears the engine only when it is this network, so an engine set by another tracer is
        // left alone.
        if (debugContext.getCurrentEngine() == rete) {
            debugContext.setCurrentEngine(null);
        }

        // Resets all tracing state after execution so that a later callback cannot report a stale
        // rule or location.
        this.rete = null;
        rulesetLocation = null;
        ruleLocation = null;
        currentLocation = null;
        currentRule = null;
        ruleStarted = false;
    }

    public void onFactRetracted(BvReteFact fact) {
        this.debugContext.setCurrentEngine(this.rete);
    }

    /**
     * Traces a fact revaluated or asserted by the current rule-action.
     **/
    public void onFactAsserting(BvReteFact fact) {
        this.debugContext.setCurrentEngine(this.rete);
        // Only revaluate and assert rule-actions are traced here; any other type, or no current
        // action, sends nothing.
        if (this.currentRuleAction instanceof Action) {
            Action rhs = (Action) this.currentRuleAction;
            if (rhs.getType() == Action.REVALUATE) {
                sendTrace("REVALUATED:Object: "
                        + quote(NetworkUtil.toDisplayString(fact)));
            } else if (rhs.getType() == Action.ASSERT) {
                sendTrace("ASSERTING:Object:"
                        + quote(NetworkUtil.toDisplayString(fact)));
            }
        }

    }

    /**
     * Traces a fact retracted by the current rule-action.
     **/
    public void onFactRetracting(BvReteFact fact) {
        this.debugContext.setCurrentEngine(this.rete);
        // Only retract rule-actions are traced as a retraction.
        if (this.currentRuleAction instanceof Action) {
            Action rhs = (Action) this.currentRuleAction;
            if (rhs.getType() == Action.RETRACT) {
                sendTrace("RETRACTED:Object: "
                        + quote(NetworkUtil.toDisplayString(fact)));
            }
        }
    }

    public void onFactAsserted(BvReteFact fact) {
        debugContext.setCurrentEngine(rete);
    }

    /**
     * A rule starts firing.
     **/
    public void onRuleStarted(ActionRule rule) {
        // Marks a rule as firing; the rule name feeds the location and the message, so null is
        // rejected.
        ruleStarted = true;
        if (rule == null) {
            throw new IllegalArgumentException("rule must not be null");
        }
        debugContext.setCurrentEngine(rete);

        ruleLocation = new RuleLocation(rulesetLocation, rule.getName());
        currentLocation = ruleLocation;
        currentRule = rule;
        currentRuleAction = null;
        BvReteToken workingToken = null;
        // The first token of the innermost token scope names the match being fired; an empty or
        // non-token scope gives a message without it.
        ReteContext context = rete.getReteContext();
        IEvaluationContext.Scope scope = context.peekScope();
        if (scope instanceof XmlEvaluationContext) {
            XmlEvaluationContext tokenScope = (XmlEvaluationContext) scope;
            if (tokenScope.tokens != null) {
                if (tokenScope.tokens.length > 0) {
                    workingToken = tokenScope.tokens[0];
                }
            }
        }
        String message = null;
        if (workingToken == null) {
            message = "FIRING:Rule:" + quote(rule.getName());
        } else {
            message = "FIRING:Rule:" + quote(rule.getName()) + " for :"
                    + quote(NetworkUtil.toDisplayString(workingToken));
        }
        sendTrace(message);

        // Matched by the decrement in onRuleFinished, so the actions of this rule trace one level
        // deeper.
        this.indent++;

    }

    /**
     * We are executing the rules.
     **/
    public void onRunStarted(BvRete rete) {
        // Starts a run: indent and step count restart at zero and the location is set to the
        // ruleset before the first trace is sent.
        if (rete == null) {
            throw new IllegalArgumentException("rete must not be null");
        }
        this.rete = rete;
        this.ruleStarted = false;
        debugContext.setCurrentEngine(rete);
        indent = 0;
        stepCount = 0;
        Ruleset ruleset = rete.getRuleset();
        rulesetLocation = new RulesetLocation(ruleset.getProjectName(), ruleset
                .getName());
        ruleLocation = null;
        currentRule = null;
        currentRuleAction = null;
        currentLocation = rulesetLocation;
        traceExecuting();
    }

    /**
     * A rule-action starts firing; a break point is checked before it.
     **/
    public void onActionStarted(Object o) {
        // The action is recorded even when no rule is firing, so fact traces can still see its
        // type.
        debugContext.setCurrentEngine(rete);
        currentRuleAction = o;

        if (currentRule == null) {
            return;
        }
        List rhs = this.currentRule.getRHS();
        int ruleIndex = -1;
        // Looks for the action by identity rather than equals; an object not in the rule's RHS
        // sends no trace and checks no break point.
        for (int i = rhs.size() - 1; i >= 0; i--) {
            if (rhs.get(i) == o) {
                ruleIndex = i;
                break;
            }
        }
        if (ruleIndex == -1) {
            return;
        }

        currentLocation = new RuleActionLocation(ruleLocation, ruleIndex);
        // The break point is checked before the trace, so a stop happens before the action is
        // reported.
        checkBreakPoint(true);
        sendTrace("FIRING ACTION:" + currentRule.getName() + ":" + ruleIndex);
        indent++;
    }

    /**
     * A rule-action has finished; variable assignments are traced.
     **/
    public void onActionFinished(Object o) {
        // Closes the action opened in onActionStarted: the indent is reduced and the location goes
        // back to the rule.
        debugContext.setCurrentEngine(rete);
        currentRuleAction = null;
        indent--;
        currentLocation = ruleLocation;
        Action rhs = null;
        if (o instanceof Action) {
            rhs = (Action) o;
        }

        if (rhs != null) {
            // Assign actions report the variable's new value and whether alpha conditions must be
            // revaluated.
            if (rhs.getType() == Action.ASSIGN) {
                String variableName = rhs.getVarName();
                if (variableName != null) {
                    ReteContext context = this.rete.getReteContext();
                    Value tmpVal = context.getVariableValue(variableName);
                    if (tmpVal != null) {
                        sendTrace("ASSIGNED: Variable : "
                                + quote(variableName) + " now has the value: "
                                + tmpVal.fData);
                    }
                }
                // Runs even when the variable name is null, passing null to the variable store.
                ReteContext context = this.rete.getReteContext();
                if (context instanceof BvReteNetwork) {
                    BvVariableStore varStore = context
                            .getVariableStore();
                    int numNodes = varStore
                            .getNumberOfAlphaNodesUsingAssignableVariable(variableName);
                    if (numNodes > 0) {
                        sendTrace("REVALUATING FOR CHANGES: conditions involving Variable Definition :"
                                + quote(variableName));
                    }
                }
            }
        }

    }

    /**
     * Traces a rule reactivation.
     **/
    public void onRuleActivated(String ruleName, String activatingRuleName) {
        debugContext.setCurrentEngine(this.rete);
        sendTrace("REACTIVATED" + quote(ruleName)
                + " was reactivated by :" + quote(activatingRuleName));
    }

    /**
     * Traces a mutual exclusion between rules.
     **/
    public void onRuleExcluded(String ruleName, String excludingRuleName) {
        debugContext.setCurrentEngine(this.rete);
        // The exclusion is traced one level deeper and the indent is then restored, leaving it
        // unchanged overall.
        this.indent++;
        sendTrace("MUTUAL EXCLUSION:" + quote(ruleName)
                + " was excluded by: " + quote(excludingRuleName));
        this.indent--;
    }

    public void onTokenRemoved(String name, BvReteToken token) {
        debugContext.setCurrentEngine(rete);
    }

    /**
     * Traces a rule satisfied by a token.
     **/
    public void onTokenAdded(String name, BvReteToken token) {
        debugContext.setCurrentEngine(rete);
        sendTrace("SATISFIED:Rule:" + quote(name) + " by "
                + quote(NetworkUtil.toDisplayString(token)));
    }

    /**
     * When a break point matches, the event is sent and this thread waits on the debug context
     * until another thread notifies it; an interrupt also resumes it.
     */
    private void checkBreakPoint(boolean before) {
        BreakPoint breakPoint = new BreakPoint(currentLocation, before);
        if (debugContext.isBreakPoint(breakPoint)) {
            debugContext.setResumed(false);
            sendEvent(String.valueOf(ReteDebugConstants.DEBUG_EVENT_BREAKPOINT_HIT) + breakPoint.toString());
            pendingBreakLocation = null;
            synchronized (debugContext) {
                try {
                    while (!debugContext.isResumed()) debugContext.wait();
                } catch (InterruptedException ie) {
                    // Interrupted while waiting; go on with the current mode.
                }
            }
            // Step over resumes in step-next mode; step out switches to normal mode and saves the
            // rule so onRuleFinished can restore step-next mode when that rule ends.
            if (debugContext.getMode() == ReteDebugContext.STEP_OVER) {
                debugContext.setMode(ReteDebugContext.STEP_NEXT);
            } else if (debugContext.getMode() == ReteDebugContext.STEP_OUT) {
                debugContext.setMode(ReteDebugContext.NORMAL);
                pendingBreakLocation = ruleLocation;
            }
        }
    }

    private void clearPendingBreak() {
        if (pendingBreakLocation != null) {
            if (pendingBreakLocation.equals(ruleLocation)) {
                debugContext.setMode(ReteDebugContext.STEP_NEXT);
                pendingBreakLocation = null;
            }
        }
    }

    /**
     * Each message starts on a new line with the event prefix; without a sender it goes to
     * standard output, and send failures are printed rather than thrown.
     */
    private void sendEvent(String msg) {
        if (msg == null) {
            throw new IllegalArgumentException("eventMessage must not be null");
        }
        try {
            msg = "\n" + eventPrefix + msg;
            MessageSender sender = debugContext.getMessageSender();
            if (sender != null) {
                sender.sendMessage(msg);
            } else {
                System.out.println(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void sendTrace(String msg) {
        if (msg == null) {
            throw new IllegalArgumentException("traceMessage must not be null");
        }
        try {
            // Carries the current indent, for example prefix + "2:FIRING ACTION:r:0", so a reader
            // can rebuild the nesting.
            msg = "\n" + tracePrefix + indent + ":" + msg;
            MessageSender sender = debugContext.getMessageSender();
            if (sender != null) {
                sender.sendMessage(msg);
            } else {
                System.out.println(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefix for trace messages for this tracer.
     **/
    private String tracePrefix;

    /**
     * Prefix for event messages from this tracer.
     **/
    private String eventPrefix;

    /**
     * The rete we are monitoring.
     **/
    private BvRete rete;

    /**
     * The object to which we wil get the step command from the debugger.
     **/
    private ReteDebugContext debugContext;

    /**
     * The current indent.
     **/
    private int indent;

    /**
     * Have we started running rules?
     **/
    private boolean ruleStarted;

    /**
     * Step counter; reset when execution starts.
     **/
    private int stepCount;

    /**
     * Location of the ruleset being run.
     **/
    private RulesetLocation rulesetLocation;

    /**
     * The location of the current rule.
     **/
    private RuleLocation ruleLocation;

    /**
     * The current execution location.
     **/
    private Location currentLocation;

    /**
     * The currently firing rule.
     **/
    private ActionRule currentRule;

    /**
     * The currently firing rule-action.
     **/
    private Object currentRuleAction;

    /**
     * An step over break is requested and is pending.
     **/
    private Location pendingBreakLocation;

    private void traceExecuting() {
        if (this.currentLocation != null) {
            String message = "Executing:"
                    + LocationSerializer.serialize(this.currentLocation);
            sendTrace(message);
        }
    }

    private String quote(String s) {
        if (s == null) {
            throw new IllegalArgumentException("str must not be null");
        }
        return "\"" + s + "\"";
    }
}
