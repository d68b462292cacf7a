package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.ActionRule;

/**
 * Receives the events of a Rete network.
 */
public interface ReteEventListener
{
    /**
     * There is no adapter here, so each implementer must provide all of these methods.
     */
    public void onFactAsserted(BvReteFact fact);
    public void onActionFinished(Object o);
    public void onRuleFinished(ActionRule rule);
    public void onFactRetracted(BvReteFact fact);
    public void onFactAsserting(BvReteFact fact);
    /**
     * Actions arrive as Object, so a listener must test the type before using one.
     */
    public void onActionStarted(Object o);
    public void onRuleStarted(ActionRule rule);
    public void onFactRetracting(BvReteFact fact);
    /**
     * The second name is the rule that caused the change.
     */
    public void onRuleActivated(String ruleName, String activatingRuleName);
    public void onRuleExcluded(String ruleName, String excludingRuleName);
    public void onTokenRemoved(String name, BvReteToken token);
    public void onTokenAdded(String name, BvReteToken token);
    /**
     * Called when a run of the rules of the given engine finishes.
     */
    public void onRunFinished(BvRete rete);
    /**
     * Called when a run of the rules of the given engine starts.
     */
    public void onRunStarted(BvRete rete);
}
