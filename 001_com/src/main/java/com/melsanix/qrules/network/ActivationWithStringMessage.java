package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.ActionEvent;
import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.network.event.MutexEvent;
import com.melsanix.qrules.network.event.RuleEvent;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.XmlAction;

/**
 * <p>Title:Rete Activation</p>
 * <p>Description: Overrides some methods of the Activation class , so as to
 * include a string based representation of the element under
 * processing in the action events.</p>
 * <p/>
 * <p>Each activation uses the ExpressionStringifier given at construction time
 * to get the argument values of the action.</p>
 */

public class ActivationWithStringMessage extends Activation {
    private ExpressionStringifier messageHelper;
    private EventsCollector eventsCollector;
    /**
     * Reused for every action message and emptied before each use; one instance per activation.
     */
    private StringBuffer messageBuffer;

    /**
     * Creates an activation that reports action events as string messages.
     *
     * @param newToken   The token that caused this activation.
     * @param newRule    Name of the rule to be fired.
     * @param priority   Rule priority.
     * @param eEval      Evaluator that collects the argument strings.
     * @param eCollector Collector receiving the events.
     */
    public ActivationWithStringMessage(ReteToken newToken, String newRule, RulePriority priority, ExpressionStringifier eEval, EventsCollector eCollector) {
        super(newToken, newRule, priority, eEval);
        messageHelper = eEval;
        eventsCollector = eCollector;
        // Starts at 128 characters and grows as needed.
        messageBuffer = new StringBuffer(128);
    }

    /**
     * Copies  the data required for firing from the other activation.
     *
     * @param a The other Activation.
     */
    public void copyDataRequiredForFiringFrom(Activation a) {
        token = a.getToken();
        rule = a.getRule();
        priority = a.getRulePriority();
        createdChildElements = a.createdChildElements;
    }

    public void copyModifiedDataAfterFiringTo(Activation a) {
        a.createdChildElements = createdChildElements;
    }

    protected boolean fire(Rete engine) throws Exception {
        ReteContext reteContext = token.getEngine().getContext();
        RuleEvent rEvent = reteContext.getRuleEventInstance();
        rEvent.reset(getRule());
        eventsCollector.beforeFiringRule(rEvent);
        boolean boo = super.fire(engine);
        eventsCollector.afterFiringRule(rEvent);
        return boo;
    }

    /**
     * Builds the message from the short-string prefix up to and including "(", then the argument
     * strings appended by messageHelper.
     */
    protected void fireTheAfterActionEvent(Object action, ReteToken token, Object returnObject) throws Exception {
        ReteContext reteContext = token.getEngine().getContext();
        ActionEvent aEvent = reteContext.getActionEventInstance();
        aEvent.reset(getRule(), action, token);
        int numberOfArgs = 0;
        // Stays empty for action types other than Action and XmlAction, giving an empty prefix.
        String actionString = "";
        if (action instanceof Action) {
            numberOfArgs = ((Action) action).getNumberOfArguments();
            actionString = ((Action) action).toShortString();
        }
        else if (action instanceof XmlAction) {
            numberOfArgs = ((XmlAction) action).getNumberOfArguments();
            actionString = ((XmlAction) action).toShortString();
        }

        messageBuffer.setLength(0);
        String subString1 = actionString;
        // Everything after the first "(" is dropped and replaced by the evaluated arguments, e.g.
        // "f(x, y)" becomes "f(" plus the argument values.
        int openingBracketIndex = actionString.indexOf("(");
        if (openingBracketIndex != -1) {
            subString1 = actionString.substring(0, openingBracketIndex + 1);
        }
        messageBuffer.append(subString1);
        messageHelper.appendArguments(messageBuffer, numberOfArgs);

        // The closing bracket is added only when there are arguments; with zero arguments the
        // original text keeps any "(" it had and gets no ")".
        if (numberOfArgs > 0) {
            messageBuffer.append(")");
        }

        aEvent.setActionEventMessage(messageBuffer.toString());

        eventsCollector.afterFiringAction(aEvent);
        aEvent.reset(getRule(), null, null);
    }

    protected void fireTheBeforeActionEvent(Object action, ReteToken token) throws Exception {
        // Empties the stringifier's stack so appendArguments reads only values pushed by this
        // action.
        messageHelper.clearStack();
        ReteContext reteContext = token.getEngine().getContext();
        ActionEvent aEvent = reteContext.getActionEventInstance();
        aEvent.reset(getRule(), action, token);
        eventsCollector.beforeFiringAction(aEvent);
        // The shared event is cleared after dispatch so it does not keep the action or token.
        aEvent.reset(getRule(), null, null);
    }

    protected void performAssignAction(Action action, ReteToken token) throws Exception {
        fireTheBeforeActionEvent(action, token);
        super.performAssignAction(action, token);
        fireTheAfterActionEvent(action, token, null);
    }

    protected Object performEvaluateAction(Action action, ReteToken token) throws Exception {
        fireTheBeforeActionEvent(action, token);
        Object ret = super.performEvaluateAction(action, token);
        fireTheAfterActionEvent(action, token, ret);
        return ret;
    }

    protected Object performEvaluateXmlAction(XmlAction xmlAction, ReteToken token) throws Exception {
        fireTheBeforeActionEvent(xmlAction, token);
        Object ret = super.performEvaluateXmlAction(xmlAction, token);
        fireTheAfterActionEvent(xmlAction, token, ret);
        return ret;
    }

    protected boolean setInactive(String invokingRule, MutexEvent me) {
        boolean wasInactivated = super.setInactive(invokingRule, me);
        if (wasInactivated) {
            eventsCollector.ruleSuppresedByMutex(me);
        }
        return wasInactivated;
    }
}
