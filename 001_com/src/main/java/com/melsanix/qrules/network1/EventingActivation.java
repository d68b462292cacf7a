package com.melsanix.qrules.network1;

import com.melsanix.qrules.eventdetails.ExpressionDetail;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvEventsCollector;
import com.melsanix.qrules.networkcommon.DefaultAssignActionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultEvaluateActionEventDetail;
import com.melsanix.qrules.networkcommon.SettableExpressionDetail;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.XmlAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer between the application and the rule engine that collect rule
 * evaluation data.
 */

public class EventingActivation extends BvActivation {
  /**
    * The collector that receives the rule and action events
    */
  private BvEventsCollector eventsCollector;
  /**
   * The object in charge of converting rule methods to action events.
   */
  private ExpressionDetailBuilder argumentEvaluator;

  /**
   * Constructor.
   * @param reteContext The context of the network.
   */
  public EventingActivation(ReteContext reteContext,
      BvEventsCollector eventsCollector) {
    super(reteContext);
    this.eventsCollector = eventsCollector;
    argumentEvaluator = new ExpressionDetailBuilder(reteContext,
        eventsCollector);
  }

  /**
   * Performs an assign action, reporting events before and after it.
   * 
   * @param executor the object that will actually perform the given action
   * @param action the Action to be performed by the ActionExecutor
   * @throws com.melsanix.qrules.engine.RuleException if there's a problem with
   *         the Action or ActionExecutor
   * @throws InsufficientDataForEvaluationException
   *         if there's not enough data to execute the action.
   */
  public void assignAction(ActionExecutor executor, Action action)
      throws com.melsanix.qrules.engine.RuleException, InsufficientDataForEvaluationException {
    // Before and after events bracket the real action, and the argument evaluator is reset first
    // so only this action's arguments are collected.
    beginAction(action);
    super.assignAction(executor, action);
    performAction(action, null);
  }

  /**
   * Shares the token array with the source rather than copying it; only action kinds flow back
   * through copyTo.
   */
  public void copyFrom(BvActivation activation) {
    this.tokens = activation.tokens;
    this.rule = activation.getRule();
    this.actionKinds = activation.actionKinds;
  }

  public void copyTo(BvActivation activation) {
    activation.actionKinds = this.actionKinds;
  }

  /**
   * Performs an evaluate action, reporting events before and after it.
   * 
   * @param executor the object that will actually perform the given action
   * @param action the Action to be performed by the ActionExecutor
   * @throws com.melsanix.qrules.engine.RuleException if there's a problem with
   *         the Action or ActionExecutor
   * @throws InsufficientDataForEvaluationException
   *         if there's not enough data to execute the action.
   */
  public void executeAction(ActionExecutor executor, Action action)
      throws com.melsanix.qrules.engine.RuleException, InsufficientDataForEvaluationException {
    beginAction(action);
    super.executeAction(executor, action);
    performAction(action, null);
  }

  /**
   * Fires this activation, reporting rule events before and after it.
   */
  public void fire() throws com.melsanix.qrules.engine.RuleException, InsufficientDataForEvaluationException {
    // One shared rule event from the network is reset per fire, so listeners must not keep it past
    // afterFiringRule.
    com.melsanix.qrules.network1.event1.BvRuleEvent rEvent = ((BvReteNetwork)reteContext)
        .getRuleEvent();
    rEvent.reset(getRule().getName());
    eventsCollector.beforeFiringRule(rEvent);
    super.fire();
    eventsCollector.afterFiringRule(rEvent);
  }

  /**
   * Reports the performed action to the events collector.
   * @throws com.melsanix.qrules.engine.RuleException if there's a problem with
   *         the Action or ActionExecutor
   * @throws InsufficientDataForEvaluationException
   *         if there's not enough data to execute the action.
   */
  protected void performAction(Object action, Object returnObject)
      throws com.melsanix.qrules.engine.RuleException, InsufficientDataForEvaluationException {
    // Defaults to 1 for objects that are not Action, so only a real Action can take the assign
    // path, type 5.
    int type = 1;
    boolean isXmlAction = action instanceof XmlAction;
    boolean isAction = action instanceof Action;
    if (isAction) {
      Action act = (Action) action;
      type = act.getType();
    }

    // Only an evaluate Action or an XmlAction gets a detail; any other type but 5 resets the
    // evaluator and returns without an event.
    ExpressionDetail expressionDetail = EventDetailFactory.createActionDetail(action, reteContext);
    if (expressionDetail == null && type != Action.ASSIGN) {
      argumentEvaluator.reset();
      return;
    }

    com.melsanix.qrules.network1.event1.BvActionEvent aEvent = ((BvReteNetwork)reteContext).getActionEvent();
    aEvent.reset(getRule().getName(), action);

    int numberOfArgs = 0;
    List argsList = new ArrayList();
    if (isXmlAction) {
      argsList = ((XmlAction) action).getArgumentsList();
      numberOfArgs = ((XmlAction) action).getNumberOfArguments();
    } else if (isAction) {
      Action act = (Action) action;
      argsList = act.getArgumentsList();
      numberOfArgs = act.getNumberOfArguments();
      // For an assign, the expression detail is the last object built while the value was
      // evaluated, popped from the evaluator.
      if (type == Action.ASSIGN) {
        String varName = act.getVarName();
        reteContext.getVariable(varName);
        expressionDetail = (ExpressionDetail) argumentEvaluator
            .popObject();
      }
    }

    if (isAction && (type == Action.ASSIGN)) {
      Action act = (Action) action;
      DefaultAssignActionEventDetail dasaed = EventDetailFactory
          .createAssignDetail(reteContext.getRuleset().getProjectName(),
              reteContext.getRuleset().getName(), getRule().getName(),
              expressionDetail, act, expressionDetail.getValue());
      aEvent.setActionEventDetail(dasaed);
    } else {

      argumentEvaluator.addArguments(
          (com.melsanix.qrules.networkcommon.ArgumentSettableExpressionDetail) expressionDetail, argsList);

      // record the action's return value on the expression detail
      ((SettableExpressionDetail)expressionDetail).setValueObject(new com.melsanix.qrules.util.ValueAdapter(new com.melsanix.qrules.util.Value(returnObject)));
      
      DefaultEvaluateActionEventDetail deaed = EventDetailFactory
          .createEvaluateDetail(reteContext.getRuleset().getProjectName(),
              reteContext.getRuleset().getName(), getRule().getName(),
              action, expressionDetail);
      aEvent.setActionEventDetail(deaed);
    }
    eventsCollector.afterFiringAction(aEvent);
    // The shared event's action is cleared after delivery so it does not hold the action between
    // calls.
    aEvent.reset(getRule().getName(), null);
  }

  /**
   * Resets the argument evaluator and reports that the given action is
   * about to be fired.
   */
  protected void beginAction(Object action)
      throws com.melsanix.qrules.engine.RuleException, InsufficientDataForEvaluationException {
    // Clears argument details left from an earlier action before this one records its own.
    argumentEvaluator.reset();

    com.melsanix.qrules.network1.event1.BvActionEvent aEvent = ((BvReteNetwork)reteContext).getActionEvent();
    aEvent.reset(getRule().getName(), action);

    eventsCollector.beforeFiringAction(aEvent);

    // The shared event is cleared after the before event is sent.
    aEvent.reset(getRule().getName(), null);
  }

}
