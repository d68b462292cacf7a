/*
 * Reports each action that a fired rule performs as an action event from the Rete network, holding
 * the rule's name, the action and its short text, and passes it to the events collector. The one
 * event object is shared and reused, so it is reset before it is filled and reset again after the
 * collector returns.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvActionEvent;
import com.melsanix.qrules.network1.event1.BvEventsCollector;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.XmlAction;

/**
 * Activation that reports each performed action with the text of the action as the event
 * message.
 */
public class RuleActivation extends EventingActivation {
  private BvEventsCollector eventsCollector;

  public RuleActivation(ReteContext reteContext, BvEventsCollector eventsCollector) {
    super(reteContext, eventsCollector);
    this.eventsCollector = eventsCollector;
  }

  /**
   * Actions other than Action and XmlAction give an empty message.
   */
  protected void performAction(Object action, Object returnObject)
      throws com.melsanix.qrules.engine.RuleException, InsufficientDataForEvaluationException {
    // The cast means reteContext must be a BvReteNetwork; any other context throws
    // ClassCastException.
    BvActionEvent aEvent = ((BvReteNetwork)reteContext).getActionEvent();
    aEvent.reset(getRule().getName(), action);
    String actionString = "";
    if (action instanceof Action) {
      actionString = ((Action) action).toShortString();
    } else if (action instanceof XmlAction) {
      actionString = ((XmlAction) action).toShortString();
    }
    aEvent.setActionEventMessage(actionString);
    eventsCollector.afterFiringAction(aEvent);
    // Resetting with a null action leaves the shared event holding only the rule name once the
    // collector has been told.
    aEvent.reset(getRule().getName(), null);
  }
}
