package com.melsanix.qrules.network1;

/**
 * A listener to the execution of a Rete network.
 */
public interface IReteExecutionListener extends ReteEventListener
{
}
