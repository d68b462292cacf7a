/*
 * Creates activations from a token, rule name and priority, and clears activations by string.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.RulePriority;

public interface ActivationFactory
{

    public abstract void clearActivations(String s);

    public abstract Activation createActivation(ReteToken retetoken, String s, RulePriority rulepriority);
}
