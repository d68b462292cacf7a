/*
 * Wraps rule firing and each action of the base Activation in before and after notifications to an
 * EventsCollector, attaching expression details gathered during evaluation. fire brackets the base
 * firing with beforeFiringRule and afterFiringRule, using the RuleEvent the ReteContext hands out.
 * Each perform*Action override runs fireTheBeforeActionEvent, then the base action, then
 * fireTheAfterActionEvent. The before step clears the evaluator's value stack, so the after step
 * reads only what this action's evaluation left there. The ActionEvent also comes from the context
 * and is reset to a null action and token after each notification.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.network.event.ActionEvent;
import com.melsanix.qrules.network.event.EventsCollector;
import com.melsanix.qrules.network.event.MutexEvent;
import com.melsanix.qrules.network.event.RuleEvent;
import com.melsanix.qrules.networkcommon.ArgumentSettableExpressionDetail;
import com.melsanix.qrules.networkcommon.DefaultAssignActionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultEvaluateActionEventDetail;
import com.melsanix.qrules.networkcommon.SettableExpressionDetail;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.util.Value;
import com.melsanix.qrules.util.ValueAdapter;

public class ActivationWithEventDetails extends Activation {
    /**
     * The same evaluator is handed to the base constructor, so its value stack is filled during
     * the base action's evaluation and read back here when the after-event is built.
     */
    private ExpressionDetailEvaluator actionDetailsHelper;
    private EventsCollector eventsCollector;

    /**
     * Creates an activation that reports detailed action events.
     *
     * @param newToken   The token that caused this activation.
     * @param newRule    Name of the rule to be fired.
     * @param priority   Rule priority.
     * @param eEval      Evaluator that collects the expression details.
     * @param eCollector Collector receiving the events.
     */
    public ActivationWithEventDetails(ReteToken newToken, String newRule, RulePriority priority, ExpressionDetailEvaluator eEval, EventsCollector eCollector) {
        super(newToken, newRule, priority, eEval);
        actionDetailsHelper = eEval;
        eventsCollector = eCollector;
    }

    /**
     * Copies  the data required for firing from the other activation.
     *
     * @param a The other Activation.
     */
    public void copyDataRequiredForFiringFrom(Activation a) {
        // These are reference assignments, so both activations hold the same createdChildElements
        // object rather than a copy.
        token = a.getToken();
        rule = a.getRule();
        priority = a.getRulePriority();
        createdChildElements = a.createdChildElements;
    }

    /**
     * Pushes the list reference back, because firing may have replaced it on this activation.
     */
    public void copyModifiedDataAfterFiringTo(Activation a) {
        a.createdChildElements = createdChildElements;
    }

    /**
     * If the base fire throws, afterFiringRule is not reached for this rule, because there is no
     * finally block.
     */
    protected boolean fire(Rete engine) throws Exception {
        ReteContext reteContext = token.getEngine().getContext();
        RuleEvent rEvent = reteContext.getRuleEventInstance();
        rEvent.reset(getRule());
        eventsCollector.beforeFiringRule(rEvent);
        boolean boo = super.fire(engine);
        eventsCollector.afterFiringRule(rEvent);
        return boo;
    }

    protected void fireTheAfterActionEvent(Object action, ReteToken token, Object returnObject) throws Exception {
        // Objects that are not an Action keep type 1, so they never take the assign branches
        // below.
        int type = 1;
        boolean isXmlAction = (action instanceof XmlAction);
        boolean isAction = (action instanceof Action);
        if (isAction == true) {
            Action act = (Action) action;
            type = act.getType();
        }

        // When there is no detail for a non-assign action, the stack is cleared and no after-event
        // is sent at all. An assign action continues even with a null detail, because its detail
        // is popped from the stack below.
        ExpressionDetail expressionDetail = EventDetailsFactory.getActionExpression(action, token);
        // type 5 is an assign action
        if (expressionDetail == null && type != Action.ASSIGN) {
            actionDetailsHelper.clearStack();
            return;
        }
        ReteContext reteContext = token.getEngine().getContext();
        ActionEvent aEvent = reteContext.getActionEventInstance();
        aEvent.reset(getRule(), action, token);
        int numberOfArgs = 0;
        if (isXmlAction == true) {
            numberOfArgs = ((XmlAction) action).getNumberOfArguments();
        }
        else if (isAction == true) {
            Action act = (Action) action;
            numberOfArgs = act.getNumberOfArguments();
            if (type == Action.ASSIGN) {
                String varName = act.getVarName();
                token.getEngine().getVariable(varName);
                // For an assign, the detail left on top of the evaluator's stack replaces the one
                // from the factory, and its value becomes the assigned value reported in the
                // event.
                expressionDetail = (ExpressionDetail)actionDetailsHelper.popValue();
            }
        }
        if (isAction == true && type == Action.ASSIGN) {
            Action act = (Action) action;
            DefaultAssignActionEventDetail dasaed = EventDetailsFactory.createDefaultAssignActionEventDetail(reteContext.getProjectName(), reteContext.getRulesetName(), getRule(), expressionDetail, act, expressionDetail.getValue());
            aEvent.setActionEventDetail(dasaed);
        }
        else {
            // For evaluate and XML actions, the evaluator receives the detail and the argument
            // count so it can attach the argument details. The detail's value is then set to the
            // action's return object, which is null for no result.
            actionDetailsHelper.addArgumentDetails((ArgumentSettableExpressionDetail) expressionDetail, numberOfArgs);
            ((SettableExpressionDetail) expressionDetail).setValueObject(new ValueAdapter(new Value(returnObject)));
            DefaultEvaluateActionEventDetail deaed = EventDetailsFactory.createDefaultEvaluateActionEventDetail(reteContext.getProjectName(), reteContext.getRulesetName(), getRule(), action, expressionDetail);
            aEvent.setActionEventDetail(deaed);
        }
        eventsCollector.afterFiringAction(aEvent);
        // Clears the action and token from the context's event once the collector has seen it, so
        // later users of that instance do not see stale references.
        aEvent.reset(getRule(), null, null);
    }

    protected void fireTheBeforeActionEvent(Object action, ReteToken token) throws Exception {
        // Clearing first drops values left by earlier evaluations, so the after-event sees only
        // this action's results.
        actionDetailsHelper.clearStack();
        ReteContext reteContext = token.getEngine().getContext();
        ActionEvent aEvent = reteContext.getActionEventInstance();
        aEvent.reset(getRule(), action, token);
        eventsCollector.beforeFiringAction(aEvent);
        aEvent.reset(getRule(), null, null);
    }

    protected void performAssignAction(Action action, ReteToken token) throws Exception {
        fireTheBeforeActionEvent(action, token);
        super.performAssignAction(action, token);
        // An assign has no return value, so null is passed as the return object.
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

    /**
     * The collector is told only when the base call reports that this activation was actually made
     * inactive.
     */
    protected boolean setInactive(String invokingRule, MutexEvent me) {
        boolean wasInactivated = super.setInactive(invokingRule, me);
        if (wasInactivated) {
            eventsCollector.ruleSuppresedByMutex(me);
        }
        return wasInactivated;
    }
}
