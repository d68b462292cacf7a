package com.melsanix.qrules.network1;

import com.melsanix.qrules.debug.ReteDebugContext;

/**
 * Traces the execution of a Rete network for the debugger.
 */
public class DebugReteExecutionListener extends ReteDebugTracer implements IReteExecutionListener
{
    /**
     * All tracing comes from ReteDebugTracer; this class only adds the listener type.
     */
    public DebugReteExecutionListener(ReteDebugContext context)
    {
        super(context);
    }
}
