package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.ActionRule;

/**
 * Receives the events of a Rete network. The callback names differ from the
 * events that send them; see the fire methods of BvReteNetwork for the mapping.
 */
public interface ReteEventListener
{
    public void onFactUpdated(BvReteFact fact);
    public void onObjectChanged(Object o);
    public void onRuleAdded(ActionRule rule);
    public void onFactAdded(BvReteFact fact);
    public void onFactRemoved(BvReteFact fact);
    public void onObjectRemoved(Object o);
    public void onRuleRemoved(ActionRule rule);
    public void onFactReplaced(BvReteFact fact);
    public void onPropertySet(String property, String value);
    public void onPropertyChanged(String property, String value);
    public void onTokenPropertyChanged(String name, BvReteToken token);
    public void onTokenPropertySet(String name, BvReteToken token);
    /**
     * Called when a run of the rules of the given engine finishes.
     */
    public void onReteAdded(BvRete rete);
    /**
     * Called when a run of the rules of the given engine starts.
     */
    public void onReteRemoved(BvRete rete);
}
