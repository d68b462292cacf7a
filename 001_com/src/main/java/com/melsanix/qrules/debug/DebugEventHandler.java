package com.melsanix.qrules.debug;

/**
 * Receives the events raised by a debug context
 *
 * <p>
 * This is an internal interface, and it is <b>NOT</b> required to be publicly implemented
 * </p>
 */
public interface DebugEventHandler
{
	/**
	 * Handles the event when a <code>BreakPoint</code> is hit
	 *
	 * @param bp <code>Breakpoint</code> that was hit
	 * @see BreakPoint
	 */
	public void handleBreakPointHitEvent(BreakPoint bp);
}
