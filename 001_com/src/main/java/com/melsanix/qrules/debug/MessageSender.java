package com.melsanix.qrules.debug;

/**
 * Represents a <code>MessageSender</code> interface. This is
 * for debugging purposes. This is the interface to send any
 * messages to the caller.
 *
 */
public interface MessageSender
{
	/**
	 * Sends the message to the intended receiver
	 *
	 */
	public void sendMessage(String msg);
}
