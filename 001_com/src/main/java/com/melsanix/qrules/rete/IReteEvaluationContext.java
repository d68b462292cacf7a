package com.melsanix.qrules.rete;

import com.melsanix.qrules.network1.BvVariableStore;
import com.melsanix.qrules.network1.IReteExecutionListener;

/**
 * The evaluation context of the new Rete network as seen by the engine.
 */
public interface IReteEvaluationContext
{
    public BvVariableStore getVariableStore();
    /**
     * Registers a listener that is told about the execution of the network.
     */
    public void addReteExecutionListener(IReteExecutionListener listener);
}
